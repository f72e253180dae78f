/*
 * Shows one device or one scene passed in through the launching Intent (its icon, display name, ID
 * and a list of ability strings) and lets the user rename it. onCreate binds the views, reads the
 * "device" and "scene" extras, and finishes if both are absent; otherwise it wires the listeners
 * and fills the views. Renaming goes out to EditDevRemarkActivity. The returned name is written
 * into the held model and handed to a DeviceDetailPresenter, which answers through the
 * DeviceDetailView callbacks to refresh the name and abilities. Whenever a device model is present
 * it takes precedence over the scene, in both the activity and its adapter.
 */
package com.tencent.iot.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tencent.device.QLog;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.device.data.SceneModel;
import com.tencent.iot.view.ExpandRoundImageView;
import com.tencent.xiaowei.R;

import unnamed.DeviceDetailPresenter;
import unnamed.DeviceDetailView;
import unnamed.TextViewUtils;

public class DeviceDetailActivity extends BaseActivity implements DeviceDetailView {
    private static final String TAG = DeviceDetailActivity.class.getName();
    /**
     * Created once the models are known. It receives rename requests through updateDevice or
     * updateScene and is detached in onDestroy.
     */
    private DeviceDetailPresenter nameSaver;
    private ScrollView scrollView;
    private ImageView backButton;
    private AbilityAdapter abilityAdapter;
    private ExpandRoundImageView albumImageView;
    private TextView deviceIdView;
    private RelativeLayout controlLayout;
    private ListView abilityList;
    private TextView deviceNameView;
    private ImageView editButton;
    /**
     * At least one of these two is non-null past the check in onCreate. Every branch reads
     * deviceModel first and uses sceneModel only when it is null.
     */
    private DeviceModel deviceModel;
    private SceneModel sceneModel;
    /**
     * List positions taken from the Intent (default 0). They are only passed back to the presenter
     * with the renamed model.
     */
    private int scenePos;
    private int devicePos;

    /**
     * Hides the base action bar for this screen.
     */
    @Override
    public void clearContentViews() {
        hideActionBar();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before the models are read, because startScaleDownAnimation writes
        // to them.
        setContentView(R.layout.activity_device_detail);
        findViews();
        // Reads the device and scene models and their list positions from the launching Intent.
        startScaleUpAnimation();

        // With neither model there is nothing to display, and every later step would dereference
        // null, so the screen closes here.
        if(deviceModel == null && sceneModel == null) {
            QLog.e(TAG,2,"no deviceInfo, finish");
            finish();
            return;
        }

        // Creates the presenter, wires the listeners and fills every view from whichever model is
        // present.
        startScaleDownAnimation();
    }

    private void startScaleDownAnimation() {
        nameSaver = new DeviceDetailPresenter();
        nameSaver.setView(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // darken the icon while it is pressed
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the click listener below still
                // fires.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    backButton.setColorFilter(Color.parseColor("#000000"));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backButton.setColorFilter(Color.parseColor("#888888"));
                }
                return false;
            }
        });
        editButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    editButton.setColorFilter(Color.parseColor("#000000"));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    editButton.setColorFilter(Color.parseColor("#888888"));
                }
                return false;
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent editDevRemarkIntent = new Intent(DeviceDetailActivity.this,EditDevRemarkActivity.class);
                // The current name, or an empty string when none is shown, goes under the
                // "illegalRemark" key. The answer comes back to onActivityResult with request code
                // 2422.
                editDevRemarkIntent.putExtra("illegalRemark",!TextUtils.isEmpty(deviceNameView.getText()) ?
                        deviceNameView.getText().toString() : "");
                startActivityForResult(editDevRemarkIntent,2422);
            }
        });

        //设置抽象能力显示列表
        abilityAdapter = new AbilityAdapter();
        // The list sits inside a ScrollView. It is made non-focusable and sized by
        // fitListViewHeight, and the scroll view is then sent back to the top.
        abilityList.setAdapter(abilityAdapter);
        abilityList.setFocusable(false);
        fitListViewHeight(abilityList);
        scrollView.fullScroll(View.FOCUS_UP);

        String name;
        if(deviceModel != null)
            name = CommonApplication.getDeviceDisplayName(deviceModel);
        else
            name = sceneModel.getName();
        deviceNameView.setText(name);
        // Shortens the shown name, passing a limit of 15 to TextViewUtils.ellipsizeText.
        TextViewUtils.ellipsizeText(deviceNameView,15);

        String url;
        String id;
        int abilityNum;
        if (deviceModel != null) {
            url = deviceModel.getIconUrl();
            id = deviceModel.getDeviceId();
            abilityNum = deviceModel.getAbility().size();
        } else {
            url = sceneModel.getIconUrl();
            id = sceneModel.getId();
            abilityNum = sceneModel.getAbility().size();
        }

        // Picasso rejects an empty path but accepts null, showing the placeholder, so an empty URL
        // is turned into null.
        if(TextUtils.isEmpty(url))
            url = null;
        Picasso.with(CommonApplication.getAppContext())
                .load(url)
                .placeholder(R.drawable.default_device)
                .into(albumImageView);

        // An id of "42", for example, is shown as "ID:42".
        deviceIdView.setText(String.valueOf("ID:"+id));

        // The control section appears only when the model has at least one ability; with zero it
        // is removed from layout (GONE).
        if(abilityNum > 0)
            controlLayout.setVisibility(View.VISIBLE);
        else
            controlLayout.setVisibility(View.GONE);
    }

    private void startScaleUpAnimation() {
        Intent intent = getIntent();
        deviceModel = intent.getParcelableExtra("device");
        sceneModel = intent.getParcelableExtra("scene");
        scenePos = intent.getIntExtra("scenePos",0);
        devicePos = intent.getIntExtra("devicePos",0);
    }

    private void findViews() {
        scrollView = (ScrollView) findViewById(R.id.id_scrollView);
        backButton = (ImageView) findViewById(R.id.id_go_back);
        albumImageView = (ExpandRoundImageView) findViewById(R.id.iv_album_);
        abilityList = (ListView) findViewById(R.id.id_device_detail_list);
        controlLayout = (RelativeLayout) findViewById(R.id.id_device_control_rl);
        deviceNameView = (TextView) findViewById(R.id.tv_device_name);
        editButton = (ImageView) findViewById(R.id.iv_edit);
        deviceIdView = (TextView) findViewById(R.id.tv_device_id);
    }

    /**
     * Any non-zero code or an empty name shows a failure toast and keeps the old text. Only code 0
     * with a non-empty name replaces the displayed name.
     */
    @Override
    public void onUpdateFailed(String name,int returnCode) {
        if (returnCode != 0||TextUtils.isEmpty(name)) {
            Toast.makeText(this, "修改名称失败", Toast.LENGTH_SHORT).show();
            return;
        }
        deviceNameView.setText(name);
        TextViewUtils.ellipsizeText(deviceNameView,15);
    }

    @Override
    public void onSceneUpdated(SceneModel sceneModel) {
        // Ignored when no scene is held or the views are gone. Otherwise the held scene takes the
        // new ability list, and the adapter, which reads it directly, redraws.
        if (sceneModel == null||deviceNameView == null||this.sceneModel == null)
            return;

        deviceNameView.setText(sceneModel.getName());
        this.sceneModel.setAbility(sceneModel.getAbility());
        abilityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceUpdated(DeviceModel deviceModel) {
        // Same as the scene case: copies the abilities into the held device and shows its display
        // name.
        if (deviceModel == null||deviceNameView == null||this.deviceModel == null)
            return;

        deviceNameView.setText(CommonApplication.getDeviceDisplayName(deviceModel));
        this.deviceModel.setAbility(deviceModel.getAbility());
        abilityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 2422 returning result code 2421 with data. The name is set on the
        // local model before the presenter call, so the held model already carries it.
        if (requestCode == 2422 && resultCode == 2421&&data!=null) {
            String newName = data.getStringExtra("newRemark");
            QLog.i(TAG,2,"after text changed, text: "+newName);
            if(deviceModel != null){
                deviceModel.setRemarkName(newName);
                nameSaver.updateDevice(deviceModel,devicePos);
            }
            else {
                sceneModel.setName(newName);
                nameSaver.updateScene(sceneModel,scenePos);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter exists only if onCreate got past the missing-model check.
        if (nameSaver != null)
            nameSaver.detachView();
    }

    // 展示抽象能力的ListView
    class AbilityViewHolder {
        /**
         * Cached label of a recycled row, so findViewById runs only when a row is first inflated.
         */
        TextView label;

        private AbilityViewHolder() {}
    }

    /**
     * Reads straight from whichever model is held, so replacing that model's ability list and
     * calling notifyDataSetChanged refreshes it.
     */
    class AbilityAdapter extends BaseAdapter {
        private AbilityAdapter() {}

        @Override
        public int getCount() {
            // Falls back to sceneModel, which onCreate ensures is set when deviceModel is null.
            if(deviceModel != null)
                return deviceModel.getAbility().size();
            else
                return sceneModel.getAbility().size();
        }

        @Override
        public Object getItem(int position) {
            if(deviceModel != null)
                return deviceModel.getAbility().get(position);
            else
                return sceneModel.getAbility().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbilityViewHolder holder = null;
            // A new row is inflated only when there is none to recycle. A recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new AbilityViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_device_detail, parent, false);
                holder.label = (TextView) convertView.findViewById(R.id.id_item_device_detail_ability);
                convertView.setTag(holder);
            } else {
                holder = (AbilityViewHolder) convertView.getTag();
            }

            // Each ability is cast to String and shown in bold.
            String ability = (String) getItem(position);
            holder.label.setText(ability);
            holder.label.setTypeface(null, Typeface.BOLD);
            return convertView;
        }
    }
}
