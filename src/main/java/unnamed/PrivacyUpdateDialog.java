package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.iot.activities.LinkAccountWebActivity;
import com.tencent.iot.model.entity.UpdatePrivateData;
import com.tencent.xiaowei.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking dialog for an updated privacy notice. Agreeing stores the new code, and declining ends
 * the process.
 */
public class PrivacyUpdateDialog {

    private static Dialog dialog;
    private static Context context;
    private static PrivacyCallback callback;

    /**
     * 打开弹窗
     * @param target    当前activity的上下文
     */
    public static void showPrivacyDialog(Context target) {
        // 弹窗已弹出，则先关闭
        if (dialog != null) {
            dismissDialog();
        }

        context = target;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_update_privacy_dialog, null);

        dialog = new Dialog(target);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        RelativeLayout dialogLayout = view.findViewById(R.id.privacy_dialog);
        // The card is fixed at 280dp wide, and its height wraps the content.
        int width = ScreenUtils.dpToPx(target, 280f);
        FrameLayout.LayoutParams widthLp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogLayout.setLayoutParams(widthLp);

        TextView agreeTxt = view.findViewById(R.id.agree_tv);
        TextView notAgreeTxt = view.findViewById(R.id.not_agree_tv);
        TextView privacyContextTxt = view.findViewById(R.id.privacy_context_tv);
        TextView privacyTipTxt = view.findViewById(R.id.privacy_tip_tv);
        setupPrivacyText(privacyContextTxt, privacyTipTxt);

        notAgreeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Declining exits the whole process rather than just closing the dialog.
                System.exit(0);
            }
        });

        agreeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // optInt returns 0 when updateCode is absent. If the JSON is malformed, no code is
                // stored, but the dialog still closes.
                String privacy = CommonPresenter.getInstance().getPrivacyData();
                try {
                    JSONObject jsonObject = new JSONObject(privacy);
                    int privacyCode = jsonObject.optInt("updateCode");
                    CommonPresenter.getInstance().setVersionCode(privacyCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog();
            }
        });

        dialog.show();
    }

    /**
     * 关闭弹窗
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            context = null;
            callback = null;
        }
    }

    private static void setupPrivacyText(TextView privacyContextTxt, TextView privacyTipTxt) {

        // Relies on context having been set by showPrivacyDialog before this call.
        String part1 = context.getString(R.string.msg_privacy1);
        String part2 = context.getString(R.string.msg_privacy2);

        //部分点击文字
        SpannableString pSpannableString = new SpannableString(part1);

        //隐私政策链接
        String url = "https://assistant.example/discovery/music/agreement/privacy-cloud";
        ClickableSpan linkSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, LinkAccountWebActivity.class);
                intent.putExtra("linkurl", url);
                context.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The link covers characters 43 to length-8 of msg_privacy1. The string must be at least
        // 51 characters long, or setSpan rejects the range.
        pSpannableString.setSpan(linkSpan, 43, part1.length()-8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //给后面的点击文字设置蓝色
        pSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4A90E2")),43, part1.length()-8,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //更新的文案内容
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(pSpannableString);

        final List<UpdatePrivateData.ReplaceBean> replaceList;
        String privacy = CommonPresenter.getInstance().getPrivacyData();
        // The replacement items come from the same stored privacy JSON that the agree button
        // reads.
        UpdatePrivateData updatePrivateData = new GsonParser().fromJson(privacy, UpdatePrivateData.class);
        replaceList = updatePrivateData.getReplace();
        for (int i = 0; i < replaceList.size(); i++) {
            // An empty link_url appends the update tip at the same index i, so updateTips needs at
            // least as many entries as replace. Any other URL turns the content into a blue link.
            if ("".equals(replaceList.get(i).getLink_url())) {
                spannableStringBuilder.append(updatePrivateData.getUpdateTips().get(i));
            } else {
                // A final copy of i lets the click listener open this item's own URL.
                final int index = i;
                SpannableString msp = new SpannableString(replaceList.get(i).getContent());
                msp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(context, LinkAccountWebActivity.class);
                        intent.putExtra("linkurl", replaceList.get(index).getLink_url());
                        context.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, 0, replaceList.get(i).getContent().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                msp.setSpan(new ForegroundColorSpan(Color.parseColor("#4A90E2")),0, replaceList.get(i).getContent().length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableStringBuilder.append(msp);
            }
        }

        // append keeps any text the view already holds from the layout.
        privacyContextTxt.append(spannableStringBuilder);
        // Without LinkMovementMethod, the ClickableSpans never receive taps.
        privacyContextTxt.setMovementMethod(LinkMovementMethod.getInstance());
        privacyContextTxt.setLongClickable(false);

        //隐私政策及内容
        SpannableString p2SpannableString = new SpannableString(part2);

        ClickableSpan privacySpan = new ClickableSpan() {
            private String url = "https://assistant.example/discovery/music/agreement/privacy-cloud";
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, LinkAccountWebActivity.class);
                intent.putExtra("linkurl", url);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The link covers characters 18 to length-33 of msg_privacy2, so that string must be at
        // least 51 characters long.
        p2SpannableString.setSpan(privacySpan, 18, part2.length()-33, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //给后面的点击文字设置蓝色
        p2SpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4A90E2")),18, part2.length()-33,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        privacyTipTxt.append(p2SpannableString);
        privacyTipTxt.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTipTxt.setLongClickable(false);
    }

    public interface PrivacyCallback {

    }
}
