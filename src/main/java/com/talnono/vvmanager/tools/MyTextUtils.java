/*
 * Builds a SpannableStringBuilder of the text with every non-overlapping occurrence of a keyword
 * colored with colorSearch.
 */
package com.talnono.vvmanager.tools;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.talnono.vvmanager.R;

public class MyTextUtils {

    public static SpannableStringBuilder putstr(String keyword, String strtext, Context context) {

        String docInfo = strtext;
        SpannableStringBuilder strBuil;
        // An empty or null keyword returns the text with no spans at all.
        if (TextUtils.isEmpty(keyword)) {
            strBuil = new SpannableStringBuilder(docInfo);
            return strBuil;
        }
        if(TextUtils.isEmpty(strtext))
            return new SpannableStringBuilder("");
        int keywordIndex = strtext.indexOf(keyword);
        strBuil = new SpannableStringBuilder(docInfo);
        while (keywordIndex != -1) {
            // 高亮每一处关键字
            strBuil.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorSearch)), keywordIndex, keyword.length() + keywordIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes at the end of the match, so matches never overlap: "aa" in "aaaa"
            // colors 0–2 and 2–4, while in "aaa" it colors only 0–2.
            int tempkeywordTempIndex = keywordIndex + keyword.length();
            // 从这个索引往后开始第二轮循环
            keywordIndex = docInfo.substring(tempkeywordTempIndex, docInfo.length()).indexOf(keyword);
            if (keywordIndex != -1) {
                // The index came from a substring, so the offset is added back: "ab" in "abcab" is
                // found at 0, then at 1 within "cab", giving 3.
                keywordIndex = keywordIndex + tempkeywordTempIndex;
            }
        }

        return strBuil;
    }
}
