/*
 * Shows a list of smart-home skills fetched from a remote skills market, and opens a skill's
 * detail page in LinkAccountWebActivity when a row is tapped. onCreate first wires the ListView
 * click handler and then starts the fetch. The fetch also runs again on every onResume. The fetch
 * works on a TaskRunner thread: it builds a cookie from the IM engine's A2 bytes, self uin and app
 * id, asks for up to 99 hot skills, keeps those whose skillType is 2, and fills a fresh
 * SkillAdapter. It then posts to the main handler to install that adapter in both the field and
 * the ListView. The click handler reads the skill from whichever adapter the last completed fetch
 * installed.
 */
package com.tencent.iot.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.ExpandRoundImageView;
import com.tencent.xiaowei.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TaskRunner;

public class SmartHomeSkillActivity extends BaseActivity {

    private ListView skillList;
    private SkillAdapter adapter;
    /**
     * Used only as the QLog tag for the dump of the response.
     */
    private String logTag = "SkillActivity";

    /**
     * Masking Color.BLACK (0xFF000000) with 0xFFFFFF drops the alpha, so %06X yields "#000000" for
     * both the back icon and the title.
     */
    @Override
    public void clearContentViews() {
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0xFFFFFF & Color.BLACK));
        setActionBarTitle(getString(R.string.smart_home_skill_title), String.format("#%06X", 0xFFFFFF & Color.BLACK));
        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_home_skill);
        // The list view must be looked up before the fetch runs, because the fetch's main-thread
        // callback calls setAdapter on skillList.
        startScaleUpAnimation();
        startScaleDownAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate, so a first launch sends two requests; each builds its
        // own adapter, and the last one to post is the one shown.
        startScaleDownAnimation();
    }

    /**
     * Numeric skill types as they appear in the response's skillType field; only SMART_HOME_SKILL
     * (2) is used for filtering here.
     */
    public enum SKILL_TYPE {
        CUSTOM_SKILL(1),
        SMART_HOME_SKILL(2),
        LOCAL_SKILL(3),
        INDUSTRY_SKILL(4);

        int value;
        SKILL_TYPE(int value) {this.value = value;}

        public int getValue() {return value;}
    }

    private void startScaleDownAnimation() {
        // A new adapter is made for each call and filled off the main thread, so the adapter
        // already attached to the list is not modified while the fetch runs.
        final SkillAdapter adapter = new SkillAdapter(this);
        byte[] a2 = TencentIMEngine.getA2();
        final long tinyId = TencentIMEngine.getSelfUin();
        final String appid = TDAppsdk.getAppId();
        // The cookie has the form "A2=<hex>; tinyId=<uin>; appId=<id>"; for example, bytes {0x0A,
        // 0xFF}, uin 42 and app id "7" give "A2=0aff; tinyId=42; appId=7".
        String sA2 = "A2=" + bytesToHex(a2);
        String sTinyId = "tinyId=" + tinyId;
        String sAppid = "appId=" + appid;
        final String cookie = sA2 + "; " + sTinyId + "; " + sAppid;

        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                                Request originalRequest = chain.request();
                                Request authorised = originalRequest.newBuilder()
                                        .addHeader("Cookie", cookie)
                                        .build();
                                return chain.proceed(authorised);
                            }
                        })
                        .build();
                Request.Builder builder = new Request.Builder();
                // pageNum 1 with pageSize 99 asks for a single page, so at most 99 digests are
                // requested.
                String url = "https://skills.example/cgi-bin/market/query_hot_skills_market?data={\"pageNum\":1,\"pageSize\":99}";
                Request request = builder.url(url).build();
                try {
                    // A blocking call, made on the TaskRunner thread rather than the main thread.
                    Response response = mOkHttpClient.newCall(request).execute();
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A missing code field defaults to -1, so only an explicit 0 leads to a
                    // rebuild; any other code leaves the displayed list as it was.
                    int errCode = jsonObject.optInt("code", -1);
                    QLog.e(logTag, 2, "post QUERY_HOT_SKILLS response: " + responseString);
                    if (errCode == 0 && adapter != null) {
                        adapter.clear();
                        // getJSONArray throws JSONException if digests is absent or is not an
                        // array, and the catch below then drops the whole response.
                        JSONArray digests = jsonObject.getJSONArray("digests");
                        if (digests != null) {
                            int length = digests.length();
                            for (int i=0; i<length; i++) {
                                JSONObject digest = digests.getJSONObject(i);
                                String skillId = digest.optString("skillId");
                                String skillName = digest.optString("name");
                                String skillIcon = digest.optString("icon");
                                // optInt yields 0 when skillType is missing, so such entries are
                                // skipped along with every type other than 2.
                                if (digest.optInt("skillType") == SKILL_TYPE.SMART_HOME_SKILL.getValue()) {
                                    // icon url image start with "//"
                                    if (skillIcon.startsWith("//")) {
                                        skillIcon = "http:" + skillIcon;
                                    }
                                    adapter.addSkill(new SkillInfo(skillIcon, skillName, skillId));
                                }
                            }

                            // The adapter field and the ListView are only touched on the main
                            // thread, so installation is posted there once the list is fully
                            // built.
                            HandlerUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    SmartHomeSkillActivity.this.adapter = adapter;
                                    skillList.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // Network and parse failures are only printed; the list keeps whatever adapter
                    // it already had.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startScaleUpAnimation() {
        skillList = (ListView)findViewById(R.id.id_smart_home_skill_list);
        skillList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // 跳转 skill market 技能页面
                // getSkill returns null for an out-of-range position, so such a tap starts
                // nothing.
                SkillInfo skillInfo = adapter.getSkill(position);
                if (skillInfo != null) {
                    // The skillId is inserted into the path, so id "abc" gives
                    // .../skillDet/abc/pub, which is passed on as the "linkurl" extra.
                    String realurl = String.format("https://skills.example/skillmall/skillDet/%s/pub", skillInfo.skillId);
                    Intent intent = new Intent(SmartHomeSkillActivity.this, LinkAccountWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("linkurl", realurl);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Row data parsed from one digest: the icon URL (possibly prefixed with http:), the display
     * name, and the skill id used for the detail link.
     */
    final static class SkillInfo {
        public SkillInfo(String icon, String name, String skillId) {
            this.icon = icon;
            this.name = name;
            this.skillId = skillId;
        }
        String icon;
        String name;
        String skillId;
    }

    /**
     * Produces lowercase hex with two digits per byte, because Formatter prints a negative byte as
     * unsigned: -1 gives "ff" and 10 gives "0a". An empty array gives "" and a null array throws
     * NullPointerException.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    /**
     * Backs the skill ListView with an in-memory list; clear and addSkill are called from the
     * worker thread before the adapter is attached, and getView recycles rows through SkillHolder.
     */
    class SkillAdapter extends BaseAdapter {
        private ArrayList<SkillInfo> skills;
        private LayoutInflater inflater;

        public SkillAdapter(Context context) {
            skills = new ArrayList<>();
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return skills.size();
        }

        @Override
        public Object getItem(int position) {
            return getSkill(position);
        }

        /**
         * Bounds-checked lookup shared by getItem, getView and the click handler; it returns null
         * instead of throwing.
         */
        public SkillInfo getSkill(int pos) {
            if (pos >=0 && pos < skills.size()) {
                return skills.get(pos);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SkillInfo skillInfo = getSkill(position);
            if (skillInfo == null) {
                // For a position with no skill, the recycled view is returned as it is, which may
                // be null.
                return convertView;
            }
            View result = null;
            SkillHolder holder;
            // A row is inflated only when there is no recycled view, and its child views are
            // cached in the tag so later binds skip findViewById.
            if (convertView == null) {
                holder = new SkillHolder();
                result = inflater.inflate(R.layout.item_smart_home_skill, parent, false);
                holder.nameView = (TextView)result.findViewById(R.id.id_smart_home_skill_name);
                holder.iconView = (ExpandRoundImageView)result.findViewById(R.id.id_smart_home_skill_icon);
                holder.iconView.setRoundType(ExpandRoundImageView.RoundType.ROUND_CORNER);
                result.setTag(holder);
            } else {
                holder = (SkillHolder)convertView.getTag();
                result = convertView;
            }
            if (!TextUtils.isEmpty(skillInfo.name)) {
                holder.nameView.setText(skillInfo.name);
            } else {
                // Setting empty text clears a name left over from a recycled row.
                holder.nameView.setText("");
            }
            if (!TextUtils.isEmpty(skillInfo.icon)) {
                Picasso.with(CommonApplication.getAppContext()).load(skillInfo.icon).placeholder(R.drawable.device_head_default).into(holder.iconView);
            } else {
                // Without an icon URL the default image is set directly, so a recycled row does
                // not keep the previous skill's icon.
                holder.iconView.setImageResource(R.drawable.device_head_default);
            }
            return result;

        }

        public void clear() {
            skills.clear();
        }

        public void addSkill(SkillInfo skill) {
            skills.add(skill);
        }

        class SkillHolder {
            TextView nameView;
            ExpandRoundImageView iconView;
        }
    }
}
