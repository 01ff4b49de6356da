/*
 * Serializable callback with onActivityResult's signature: request code, result code and an
 * optional result Intent.
 */
package com.melsatia;

import androidx.annotation.Nullable;

import android.content.Intent;

import java.io.Serializable;

public interface RCallback extends Serializable {
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
}
