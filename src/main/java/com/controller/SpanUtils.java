package com.controller;

import java.util.ArrayList;
import java.util.List;

public final class SpanUtils {
    public static final Splitter splitter = new Splitter();

    private SpanUtils() {
    }

    public static final class Splitter {
        private Splitter() {
        }

        /**
         * Cuts text at each separator: the pieces in order, each separator found a piece of its
         * own, no empty piece. ("a《x》b", "《x》") gives [a, 《x》, b].
         */
        public List<String> split(String text, String... separators) {
            final List<String> pieces = new ArrayList<>();
            int start = 0;
            while (start < text.length()) {
                int found = -1;
                String separator = null;
                for (String candidate : separators) {
                    int index = StringUtils.isEmpty(candidate) ? -1 : text.indexOf(candidate, start);
                    if (-1 != index && (-1 == found || index < found)) {
                        found = index;
                        separator = candidate;
                    }
                }
                if (-1 == found) {
                    pieces.add(text.substring(start));
                    break;
                }
                if (found > start) {
                    pieces.add(text.substring(start, found));
                }
                pieces.add(separator);
                start = found + separator.length();
            }
            return pieces;
        }
    }

    public static final class Span {
        private Span() {
        }

        public static final class Pair<F, S> {
            private final F first;
            private final S second;

            public Pair(F first, S second) {
                this.first = first;
                this.second = second;
            }

            public F getFirst() {
                return first;
            }

            public S getSecond() {
                return second;
            }
        }
    }
}
