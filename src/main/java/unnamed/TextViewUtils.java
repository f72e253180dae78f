/*
 * Two helpers that shorten a TextView's text, by line limit or by character count. Both ignore a
 * null view or a limit below 1.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewUtils {

    public static void setMaxLinesWithEllipsis(TextView textView, int maxLines) {
        if(textView == null || maxLines <1){
            return;
        }
        textView.setMinLines(1);
        textView.setMaxLines(maxLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);

    }

    public static void ellipsizeText(TextView textView, int length){
        if(textView== null|| length <1){
            return ;
        }
        String str = textView.getText().toString();
        if(TextUtils.isEmpty(str) && textView.getHint() != null){
            str = textView.getHint().toString();
        }

        if(!TextUtils.isEmpty(str) && str.length()>length){
            // Keeps length-1 characters and appends "...", so length 5 turns "abcdefgh" into
            // "abcd...". When the text was empty, the shortened hint becomes the text.
            textView.setText(str.substring(0,length-1)+"...");
        }
    }
}
