/*
 * Splits a metric id of the form name{key=value,...} into its base name and parallel key and value
 * lists, and can render those pairs back as key=value text joined by '|'. parse scans character by
 * character from the opening brace and tracks where the current key or value starts. '=' closes a
 * key, and ',' or '}' closes a value and appends the pair. An id without a brace yields just the
 * name with empty tag lists.
 */
package com.bytedance.metrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagParser {

    private final static Logger LOG =
            LoggerFactory.getLogger(TagParser.class);

    /**
     * Holds one parse result; the key and value lists are index-aligned, so key i pairs with value
     * i.
     */
    public static class ParsedMetricAndTags {
        final String metricName;
        final List<String> tagKeys;
        final List<String> tagValues;
        /**
         * Set by the first buildTags call and returned unchanged from then on.
         */
        String builtTags = null;

        public ParsedMetricAndTags(String metricName) {
            // Uses immutable empty lists, so this form carries no tags and buildTags returns an
            // empty string.
            this(metricName, Collections.<String>emptyList(),
                    Collections.<String>emptyList());
        }

        public ParsedMetricAndTags(String metricName, List<String> tagKeys,
                                   List<String> tagValues) {
            this.metricName = metricName;
            this.tagKeys = tagKeys;
            this.tagValues = tagValues;
        }

        public String getMetricName() {
            return this.metricName;
        }

        public List<String> getTagKeys() {
            return this.tagKeys;
        }

        public List<String> getTagValues() {
            return this.tagValues;
        }

        public String buildTags() {
            if (builtTags != null) {
                return builtTags;
            }
            StringBuilder rv = new StringBuilder();
            // For keys [topic, source] and values [blah, x], this yields "topic=blah|source=x".
            for (int i = 0; i < tagKeys.size(); i++) {
                if (rv.length() > 0) {
                    rv.append('|');
                }
                rv.append(tagKeys.get(i));
                rv.append('=');
                rv.append(tagValues.get(i));
            }
            builtTags = rv.toString();
            return builtTags;
        }
    }

    /**
     * Parse a metric id formatted like:
     *
     *      busy-log{topic=blah,source=bri-xx}
     *
     * And extract the metric name and key-value tags out of it.
     *
     * @param metricIdWithTags A raw metric id that may contain tags
     * @return The metric name and parsed key-value tags
     */
    static ParsedMetricAndTags parse(String metricIdWithTags) {
        int idx = metricIdWithTags.indexOf('{');
        if (idx < 0) {
            return new ParsedMetricAndTags(metricIdWithTags);
        }

        String name = metricIdWithTags.substring(0, idx);
        String tagName = null;
        String tagValue = null;

        // Start index of the key or value being read; it is moved just past each '{', '=' or ','.
        int tagRangeStart = -1;
        ParsedMetricAndTags rv = new ParsedMetricAndTags(name,
                new ArrayList<String>(), new ArrayList<String>());
        // Scanning begins at the '{' itself, so the first iteration sets the key start to the
        // character after it.
        while (idx < metricIdWithTags.length()) {
            char c = metricIdWithTags.charAt(idx);
            switch (c) {
                case '{': {
                    idx++;
                    tagRangeStart = idx;
                    break;
                }
                case '=': {
                    if (tagRangeStart == -1) {
                        throw new IllegalArgumentException(metricIdWithTags);
                    }
                    // For "busy-log{topic=blah,source=bri-xx}", this takes "topic", the text
                    // between '{' and '='.
                    tagName = metricIdWithTags.substring(tagRangeStart, idx);
                    idx++;
                    tagRangeStart = idx;
                    break;
                }
                case ',': {
                    if (tagRangeStart == -1) {
                        throw new IllegalArgumentException(metricIdWithTags);
                    }
                    // Records the value together with the key read most recently, then starts the
                    // next key after the comma.
                    tagValue = metricIdWithTags.substring(tagRangeStart, idx);
                    rv.tagKeys.add(tagName);
                    rv.tagValues.add(tagValue);
                    idx++;
                    tagRangeStart = idx;
                    break;
                }
                case '}': {
                    if (tagRangeStart == -1) {
                        throw new IllegalArgumentException(metricIdWithTags);
                    }
                    tagValue = metricIdWithTags.substring(tagRangeStart, idx);
                    rv.tagKeys.add(tagName);
                    rv.tagValues.add(tagValue);
                    // Jumping past the end stops the loop, so any text after the first '}' is
                    // ignored.
                    idx = metricIdWithTags.length() + 1;
                    tagRangeStart = idx;
                    break;
                }
                default: {
                    idx++;
                }
            }
        }
        return rv;
    }
}
