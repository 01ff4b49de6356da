/*
 * Runs the splash screen. On first launch it fetches agreement links from the endpoint configured
 * in assets and asks for consent in a dialog. It then requests permissions once and opens
 * EV123Activity. Consent and the one-time permission request are remembered in SpUtils under
 * "reader" and "perm_state", so later launches go straight to checkPermissions and a navigation.
 * Navigation goes only through scheduleNavigate, which removes the shared navigateRunnable from
 * the main-thread handler before posting or running it, so at most one navigation is pending.
 * Request code 9 links the permission result and the pages opened from the option views back into
 * this flow.
 */
package com.ev123.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.FullScreenActivity;
import com.controller.Log;
import com.controller.PushManager;
import com.controller.SpanUtils;
import com.controller.StringUtils;
import com.controller.ToastUtils;
import com.welnetec.R;
import com.ev123.customview.DialogUtils;
import com.ev123.customview.PolicyDialog;
import com.ev123.service.MainService;
import com.ev123.service.OnPermissionsListener;
import com.ev123.service.PermissionUtils;
import com.ev123.util.AppInitializer;
import com.ev123.util.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

public class WelcomeActivity extends FullScreenActivity {

    /**
     * Main-looper handler, so the delayed navigation runs on the UI thread; onDestroy removes
     * whatever it still holds.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final String unknownErrorMessage = "未知错误，请联系管理员！";

    /**
     * Preference key whose value "true" records that the user agreed; loadPolicyConfig skips the
     * policy fetch when it is set.
     */
    private final String readerKey = "reader";

    /**
     * Shared by the permission request and by WebActivity pages opened from the option views; both
     * results lead on toward navigation.
     */
    public static final int PERMISSION_REQUEST_CODE = 9;

    /**
     * Replaced on each requestPermissions call so that onRequestPermissionsResult reaches the
     * listener of the current request. It is null until then, so results that arrive earlier are
     * ignored.
     */
    private OnPermissionsListener permissionListener;

    /**
     * A single shared instance, so that removeCallbacks in scheduleNavigate, onPolicyOptionClick
     * and onDestroy can find and drop the posted navigation.
     */
    private final Runnable navigateRunnable = () -> launchMain();

    /**
     * Fills the dialog's container with one row per text chunk and returns a builder with nothing
     * appended here; the visible text lives in the added views. Plain chunks become single
     * TextViews. The one chunk holding both link titles is split around them into a horizontal row
     * of pieces, with the link pieces coloured and clickable. A failure is logged and keeps the
     * rows added so far.
     */
    private Spanned buildPolicyText(UsePolicyBean usePolicyBean, Dialog dialog) {
        final Context context = dialog.getContext();
        final SpannableStringBuilder spanned = new SpannableStringBuilder();
        try {
            final ViewGroup container = dialog.findViewById(R.id.container);
            container.setVisibility(View.VISIBLE);
            final List<String> textChunks = Arrays.asList(
                    "请你务必审慎阅读，充分理解“服务协议”",
                    "和“隐私政策”的涉及条款，包括但不限于：",
                    "为了向你提供服务，需要收集你的设备信",
                    "息、操作日志等个人信息。您可仔细阅读",
                    "《服务协议》和《隐私政策》了解详细信",
                    "息。如你同意，请点击“同意”开始接受我",
                    "们的服务。");
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            final int linkTextColor = Color.parseColor("#0264D3"), textColor = Color.parseColor("#333333");
            // Margin and text size are dp values scaled into pixels by display density. At density
            // 3.0 the gap is 9 px and the text 39 px, which createTextView applies in pixel units.
            layoutParams.topMargin = (int) (3F * this.getResources().getDisplayMetrics().density);
            final float textSize = 13.F * this.getResources().getDisplayMetrics().density;
            for (final String chunk : textChunks) {
                if (!chunk.contains("《服务协议》")) {
                    container.addView(this.createTextView(context, textSize, textColor, chunk), layoutParams);
                    continue;
                }
                // 第二项为打开网页时的请求码
                final Map<String, SpanUtils.Span.Pair<String, Integer>> linkMap = new HashMap<String, SpanUtils.Span.Pair<String, Integer>>() {
                    {
                        put("《服务协议》", new SpanUtils.Span.Pair<>(usePolicyBean.use, 8));
                        put("《隐私政策》", new SpanUtils.Span.Pair<>(usePolicyBean.policy, 8));
                    }
                };
                final Set<String> linkChunks = linkMap.keySet();
                final LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                // splitter.split gets both link titles as delimiters; a returned piece counts as a
                // link only when it exactly equals one of them.
                for (final String link : SpanUtils.splitter.split(chunk, linkChunks.toArray(new String[0]))) {
                    final boolean isLink = linkChunks.contains(link);
                    final TextView textView = this.createTextView(context, textSize, isLink ? linkTextColor : textColor, link);
                    if (isLink) {
                        // On a click, onPolicyLinkClick looks up the URL and request code again by
                        // title.
                        textView.setOnClickListener(v -> onPolicyLinkClick(linkMap, link, v));
                    }
                    linearLayout.addView(textView);
                }
                container.addView(linearLayout, layoutParams);
            }

        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        return spanned;
    }

    /**
     * Sizes are raw pixels, so callers pass density-scaled values; if styling fails, the bare
     * TextView is still returned.
     */
    private TextView createTextView(Context context, float textSize, int textColor, String text) {
        final TextView textView = new TextView(context);
        try {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setText(text);
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        return textView;
    }

    /**
     * Sets up the image loader, crash reporting, stored version values, push, the OkGo client and
     * AppInitializer. Each group has its own try, so one failure does not stop the groups after
     * it. Its only caller is launchMain, so it runs only once the consent and permission steps
     * have led to navigation. Returns the application instance.
     */
    private MainApplication initSdks() {
        final MainApplication appContext = MainApplication.getInstance();
        try {
            // Five loader threads; a 2 MB memory cache (2 * 1024 * 1024 = 2,097,152 bytes) holding
            // one size per image; a disk cache in the external cache directory, or in the internal
            // one when that is null; newest tasks first.
            final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                    .threadPoolSize(5)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .diskCacheFileCount(10)
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(this.getExternalCacheDir() == null ? this.getCacheDir() : this.getExternalCacheDir()))
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        try {
            CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        try {
            SpUtils.put("version_name", "v1.0.9");
            SpUtils.put("version_code", "57");
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        try {
            // Push, OkGo and AppInitializer share one try, so a failure in push setup also skips
            // the other two.
            PushManager.initPush(appContext);
            OkGo.getInstance().init(appContext);
            AppInitializer.init(appContext);
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        return appContext;
    }

    /**
     * Opens the URL paired with the clicked title, using its stored request code; a title not in
     * the map does nothing.
     */
    private void onPolicyLinkClick(Map<String, SpanUtils.Span.Pair<String, Integer>> linkMap, String link, View v) {
        try {
            final SpanUtils.Span.Pair<String, Integer> pair = linkMap.get(link);
            if (Objects.nonNull(pair)) {
                WebActivity.openPage(mContext, pair.getFirst(), pair.getSecond());
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    /**
     * Target of navigateRunnable. It forwards the incoming "url" extra to EV123Activity, turning
     * null into "", and finishes so that Back does not return to this screen. If anything throws,
     * the generic error toast is shown and the screen finishes.
     */
    private void launchMain() {
        try {
            this.initSdks();
            // SDKs are set up before the service starts and the main screen opens.
            MainService.start(mContext);
            final Intent intent = this.getIntent();
            final Intent mainIntent = new Intent();
            mainIntent.setClass(mContext, EV123Activity.class);
            final String url = intent.getStringExtra("url");
            mainIntent.putExtra("url", url == null ? "" : url);
            this.startActivity(mainIntent);
            this.finish();
        } catch (Throwable throwable) {
            try {
                ToastUtils.show(unknownErrorMessage);
                this.finish();
                Log.error(throwable);
            } catch (Throwable ex) {
                Log.error(ex);
            }
        }
    }

    /**
     * Any tap first cancels a pending navigation. tv_two opens the use URL and tv_three the policy
     * URL in WebActivity under code 9, so returning from the page runs checkPermissions through
     * onActivityResult. The other bound views (iv_image, tv_home, multiple_container) disable
     * themselves against repeat taps and continue with checkPermissions(true), navigating without
     * the 3 s delay.
     */
    private void onPolicyOptionClick(String use, String policy, View view) {
        try {
            handler.removeCallbacks(navigateRunnable);
            final int id = view.getId();
            if (id != R.id.tv_three && id != R.id.tv_two) {
                view.setEnabled(false);
                this.checkPermissions(true);
            } else {
                final boolean isTwo = id == R.id.tv_two;
                final String url = isTwo ? use : policy;
                if (!WebActivity.openPage(mContext, url, PERMISSION_REQUEST_CODE)) {
                    ToastUtils.show(unknownErrorMessage);
                }
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    /**
     * Reached from the policy dialog through PolicyDialogCallback and dispatchDialogClick. The
     * dialog is dismissed first. which == 1 counts as agreement: consent is stored, then
     * permissions are checked for an immediate navigation. Any other value shows a toast and
     * closes this screen.
     */
    private void onDialogClick(int which, Object[] objects) {
        try {
            DialogUtils.dismiss(objects);
            if (1 != which) {
                ToastUtils.show("同意条款才能下一步操作");
                mContext.finish();
            } else {
                // 记录已阅读
                SpUtils.put(readerKey, String.valueOf(true));
                // 请求权限
                this.checkPermissions(true);
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    /**
     * Cancels any pending navigation, then posts it 3 s later or runs it now. No argument or false
     * means the delay; true runs launchMain on the calling thread. Only the first argument is
     * read. If posting or running throws, the error toast shows and the screen finishes.
     */
    private void scheduleNavigate(Boolean... immediately) {
        try {
            handler.removeCallbacks(navigateRunnable);
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        try {
            if (immediately.length <= 0) {
                handler.postDelayed(navigateRunnable, 3_000L);
            } else if (immediately[0]) {
                navigateRunnable.run();
            } else {
                handler.postDelayed(navigateRunnable, 3_000L);
            }
        } catch (Throwable throwable) {
            try {
                ToastUtils.show(unknownErrorMessage);
                this.finish();
                Log.error(throwable);
            } catch (Throwable ex) {
                Log.error(ex);
            }
        }
    }

    /**
     * GETs the policy endpoint through OkGo, tagged with this screen. A body such as
     * {"code":200,"data":{"use":"…","policy":"…"}} goes to showPolicyDialog. A null parse, another
     * code, a parse exception, a network error, or a failure to start the request each fall back
     * to checkPermissions() and the delayed navigation. "reader" is not stored in those cases, so
     * the next launch fetches again.
     */
    private void fetchUsePolicy(String policyApi) {
        try {
            final GetRequest<String> request = OkGo.get(policyApi);
            request.tag(mContext);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        final Gson gson = new Gson();
                        final UsePolicyRespBean respBean = gson.fromJson(response.body(), new TypeToken<UsePolicyRespBean>() {
                        }.getType());
                        final int oK = 200;
                        if (Objects.isNull(respBean) || oK != respBean.code) {
                            WelcomeActivity.this.checkPermissions();
                        } else {
                            final int state = WelcomeActivity.this.showPolicyDialog(respBean.data);
                            if (1 == state) {
                                Log.error("Show UPO Dialog...");
                            } else if (1 == WelcomeActivity.this.bindPolicyViews(respBean.data)) {
                                WelcomeActivity.this.checkPermissions(false);
                            } else {
                                WelcomeActivity.this.checkPermissions();
                            }
                        }
                    } catch (Throwable throwable) {
                        WelcomeActivity.this.checkPermissions();
                        Log.error(throwable);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    try {
                        WelcomeActivity.this.checkPermissions();
                        super.onError(response);
                    } catch (Throwable throwable) {
                        Log.error(throwable);
                    }
                }
            });
        } catch (Throwable throwable) {
            this.checkPermissions();
            Log.error(throwable);
        }
    }

    /**
     * 加载配置
     */
    private void loadPolicyConfig() {
        // Users whose "reader" value is "true" go straight to checkPermissions(false), the delayed
        // navigation. Otherwise UPO_URL is read from assets/client_config.properties. An empty
        // value also skips consent, and a missing file or read error falls back to
        // checkPermissions().
        try {
            if (StringUtils.equalsNotEmpty(String.valueOf(true), SpUtils.get(readerKey))) {
                this.checkPermissions(false);
            } else {
                final Properties properties = new Properties();
                // try-with-resources closes the asset stream even when load throws.
                try (InputStream stream = mContext.getAssets().open("client_config.properties")) {
                    properties.load(stream);
                }
                final String policyApi = properties.getProperty("UPO_URL");
                if (StringUtils.isEmpty(policyApi)) {
                    this.checkPermissions(false);
                } else {
                    this.fetchUsePolicy(policyApi);
                }
            }
        } catch (Throwable throwable) {
            this.checkPermissions();
            Log.error(throwable);
        }
    }

    /**
     * Returns 1 when both URLs are present and the listeners are set, and -1 for a null bean, an
     * empty URL or an exception. Each of the five views is bound in its own try, so a view missing
     * from the layout is logged and skipped while the rest still become visible and clickable.
     */
    private int bindPolicyViews(UsePolicyBean usePolicyBean) {
        if (Objects.isNull(usePolicyBean)) {
            return -1;
        }
        try {
            final String use = usePolicyBean.use;
            final String policy = usePolicyBean.policy;
            if (StringUtils.isAnyEmpty(new String[]{use, policy})) {
                return -1;
            }
            final View.OnClickListener listener = v -> onPolicyOptionClick(use, policy, v);
            for (final Integer viewId : Arrays.asList(R.id.iv_image, R.id.tv_home, R.id.multiple_container, R.id.tv_two, R.id.tv_three)) {
                try {
                    final View view = this.findViewById(viewId);
                    view.setOnClickListener(listener);
                    view.setVisibility(View.VISIBLE);
                } catch (Throwable throwable) {
                    Log.error(throwable);
                }
            }
            return 1;
        } catch (Throwable e) {
            Log.error(e);
        }
        return -1;
    }

    /**
     * A null bean or an empty URL falls back to checkPermissions() without a dialog. Otherwise the
     * dialog is styled and shown, buildPolicyText fills its container, and its buttons report
     * through PolicyDialogCallback. An exception during setup also falls back to
     * checkPermissions().
     */
    private int showPolicyDialog(UsePolicyBean policyBean) {
        try {
            if (Objects.isNull(policyBean)) {
                this.checkPermissions();
            } else {
                final String use = policyBean.use, policy = policyBean.policy;
                if (StringUtils.isAnyEmpty(new String[]{use, policy})) {
                    this.checkPermissions();
                } else {
                    final PolicyDialog policyDialog = new PolicyDialog(mContext);
                    final TextView titleTextView = policyDialog.findViewById(R.id.tv_title), contentTextView = policyDialog.findViewById(R.id.tv_tips),
                            leftTextView = policyDialog.findViewById(R.id.btn_left), rightTextView = policyDialog.findViewById(R.id.btn_right);
                    final float textSize = this.getResources().getDimension(R.dimen.sp_14);
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    rightTextView.setTextColor(Color.parseColor("#0264D3"));
                    // LinkMovementMethod lets clickable spans in the content respond to taps; the
                    // transparent highlight set below hides the press colour.
                    contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    // Horizontal padding is the dp_13 dimension on both sides, while the existing
                    // top and bottom padding are kept.
                    final int dis = (int) this.getResources().getDimension(R.dimen.dp_13),
                            left = dis, right = dis, top = contentTextView.getPaddingTop(),
                            bottom = contentTextView.getPaddingBottom();
                    contentTextView.setPadding(left, top, right, bottom);
                    contentTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                    contentTextView.setHighlightColor(Color.TRANSPARENT);
                    policyDialog.show("服务协议和隐私政策", this.buildPolicyText(policyBean, policyDialog),
                            "暂不使用", "同意", new PolicyDialogCallback(this));
                }
            }
        } catch (Throwable e) {
            this.checkPermissions();
            Log.error(e);
        }
        return 1;
    }

    /**
     * The first call per install marks "perm_state" as "true" before asking, so permissions are
     * requested at most once; later calls go straight to scheduleNavigate. The flag is written
     * before any result arrives, so a process killed during the prompt does not ask again. The
     * immediately argument is passed on unchanged to whichever path runs.
     */
    private void checkPermissions(Boolean... immediately) {
        try {
            final String state = SpUtils.get("perm_state");
            if (!StringUtils.equalsNotEmpty(String.valueOf(true), state)) {
                // 标记权限已处理
                SpUtils.put("perm_state", String.valueOf(true));
                this.requestPermissions(immediately);
            } else {
                this.scheduleNavigate(immediately);
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    /**
     * Asks for the location, Wi-Fi and network state, storage and phone-state permissions, with
     * the tips string as the explanation. Denial is routed to onPermissionGranted, so both
     * outcomes schedule the navigation with the timing given by immediately.
     */
    private void requestPermissions(Boolean... immediately) {
        PermissionUtils.requestPermissions(mContext, this.getResources().getString(R.string.tips_permission),
                PERMISSION_REQUEST_CODE, permissionListener = new OnPermissionsListener() {
                    @Override
                    public void onPermissionDenied() {
                        this.onPermissionGranted();
                    }

                    @Override
                    public void onPermissionGranted() {
                        WelcomeActivity.this.scheduleNavigate(immediately);
                    }
                }, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Pages opened from the option views return with code 9 and go on to checkPermissions() and
     * the delayed navigation; policy link pages use code 8 and are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (PERMISSION_REQUEST_CODE == requestCode) {
                this.checkPermissions();
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Routes a code-9 result to the current listener. When isAllGranted is false, the denied path
     * runs, and it navigates all the same.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (PERMISSION_REQUEST_CODE == requestCode && Objects.nonNull(permissionListener)) {
                if (PermissionUtils.isAllGranted(grantResults)) {
                    permissionListener.onPermissionGranted();
                } else {
                    permissionListener.onPermissionDenied();
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    protected void onDestroy() {
        // A navigation still pending when the splash closes (back pressed) is dropped.
        handler.removeCallbacks(navigateRunnable);
        super.onDestroy();
    }

    @Override
    protected void setContent() {
        // The welcome layout is set before loadPolicyConfig starts the consent flow.
        super.setContent();
        this.setContentView(R.layout.welcome);
        this.loadPolicyConfig();
    }

    /**
     * Static bridge that lets PolicyDialogCallback reach the private onDialogClick.
     */
    public static void dispatchDialogClick(WelcomeActivity activity, int which, Object[] objects) {
        activity.onDialogClick(which, objects);
    }

    /**
     * Filled by Gson from the response's data object; use and policy are the two agreement page
     * URLs.
     */
    private static class UsePolicyBean implements Serializable {

        public String use;

        public String policy;

    }

    /**
     * Response envelope: fetchUsePolicy treats code 200 as success, and data holds the URLs.
     */
    private static class UsePolicyRespBean implements Serializable {

        public int code;

        public UsePolicyBean data;

    }

}
