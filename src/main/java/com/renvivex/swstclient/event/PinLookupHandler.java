/*
 * Turns a PIN code into a server address. It first waits briefly for a usable local IP, then gives
 * the PIN and that IP to PINManager.decodePin. The result is posted back on the same
 * ACTION_GET_PIN event, either as (RESULT_SUCCESS, ip string, port) or as RESULT_FAILURE alone.
 */
package com.renvivex.swstclient.event;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.log.util.Logger;
import com.renvivex.pinlib.PINManager;
import com.renvivex.swstclient.util.AddressUtils;
import com.renvivex.swstclient.util.SystemInfoUtils;

import java.util.Map;

/**
 * pin码查询服务器地址的处理器
 * 
 */
public class PinLookupHandler extends BaseActionHandler {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 0;

    /**
     * The decoded "port" entry is used as an index into this table rather than as a port, so it
     * must be 0 to 3.
     */
    private static final int PORT_TABLE[] = new int[] { 7385, 29736, 2067, 39458 };

    private static final String PREFIX = PinLookupHandler.class.getName() + ".";
    public static final String ACTION_GET_PIN = PREFIX + "action_get_pin";

    public PinLookupHandler(EventBus bus) {
        super(bus, ACTION_GET_PIN);
    }

    @Override
    public void onEvent(Event event, Object... params) {
        if (event == null || event.getAction() == null) {
            return;
        }

        if (event.equals(ACTION_GET_PIN)) {
            lookupPinCode(event, (String) params[0]);
        }
    }

    private void lookupPinCode(Event event, String pinCode) {
        // 确保wifi信息获取正确
        for (int i = 0; SystemInfoUtils.getIpAddress2() == 0 && i < 3; i++) {
            SystemInfoUtils.refreshWifiInfo();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Logger.d(TAG, "pinCode: " + pinCode);
        Logger.d(TAG, "local ip: " + AddressUtils.intToIp(SystemInfoUtils.getIpAddress2()));
        Map<String, Integer> result = PINManager.decodePin(pinCode, SystemInfoUtils.getIpAddress2());

        if (result != null) {
            send(event,
                    RESULT_SUCCESS,
                    AddressUtils.intToIp(result.get("ip")),
                    PORT_TABLE[result.get("port")]);
        } else {
            send(event, RESULT_FAILURE);
        }
    }
}
