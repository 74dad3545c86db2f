/*
 * Groups orders by device: each device entry pairs a slim device header with its order list. Order
 * items compare and hash by id alone.
 */
package com.evlaria.xqrider.api.resp;

import android.text.TextUtils;

import java.util.List;

public class HomeOrderListResp {
    public List<DeviceListItem> list;

    public static class DeviceListItem {
        public DeviceInfo device_info;
        public List<OrderListItem> list;

        /**
         * Inside this class, DeviceInfo means this three-field type, not the top-level DeviceInfo.
         */
        public static class DeviceInfo {
            public String did;
            public String name;
            public String address;
        }

        public static class OrderListItem {
            public String id;//订单ID
            public String address;//订单地址
            public String cab_des;//格口编号字符串
            public int status;//订单状态
            public boolean allow_open;//是否开放投递权限
            public String passwd;//密码

            /**
             * Two items with null ids count as equal, since TextUtils.equals treats two nulls as
             * equal; hashCode returns 0 for both.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj instanceof OrderListItem) {
                    return TextUtils.equals(((OrderListItem) obj).id, id);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                return id == null ? 0 : id.hashCode();
            }
        }
    }
}
