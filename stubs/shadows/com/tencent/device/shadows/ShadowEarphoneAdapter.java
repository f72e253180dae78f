// Stand-in for the phone's Bluetooth side of the earphone in device_platform.json ("earphone": its MAC,
// name, ...): the earphone is paired, and connected as a headset, so the HEADSET profile proxy that an
// app asks for lists it. A shadow of BluetoothAdapter over Robolectric's own; ShadowEarphone plays the
// earphone on its SPP socket.
package com.tencent.device.shadows;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Collections;

@Implements(BluetoothAdapter.class)
public class ShadowEarphoneAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        JSONObject ear = DevicePlatform.state().optJSONObject("earphone");
        if (profile == BluetoothProfile.HEADSET && ear != null && !hasActiveProfileProxy(profile)) {
            BluetoothDevice device = getRemoteDevice(ear.optString("mac"));
            shadowOf(device).setName(ear.optString("name"));
            setBondedDevices(Collections.singleton(device));
            BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
            shadowOf(headset).addConnectedDevice(device);
            setProfileProxy(profile, headset);
        }
        return super.getProfileProxy(context, listener, profile);
    }
}
