package com.example.hyairclass.myselfpackage;

import static org.junit.Assert.assertEquals;

import com.example.hyairclass.R;
import com.zyyoona7.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShowAddressTest extends MineTestBase {

    @Test
    public void pickingAProvinceOrCityRefillsTheWheelsBelow() {
        ShowAddress sa = Robolectric.buildActivity(ShowAddress.class).setup().get();
        WheelView<?> p = sa.findViewById(R.id.whellprovince);
        WheelView<?> c = sa.findViewById(R.id.whellcity);
        WheelView<?> q = sa.findViewById(R.id.whellqu);
        waitFor(() -> q.getSelectedItemData() != null);
        assertEquals("安徽省", p.getSelectedItemData());
        assertEquals("合肥市", c.getSelectedItemData());
        assertEquals("蜀山区", q.getSelectedItemData());

        p.setSelectedItemPosition(4);
        assertEquals("江苏省", p.getSelectedItemData());
        assertEquals("常州市", c.getSelectedItemData());
        assertEquals("天宁区", q.getSelectedItemData());
        q.setSelectedItemPosition(1);
        assertEquals("钟楼区", q.getSelectedItemData());

        // 换城市只留下这个城市的区县
        c.setSelectedItemPosition(1);
        assertEquals("南京市", c.getSelectedItemData());
        assertEquals("玄武区", q.getSelectedItemData());
        q.setSelectedItemPosition(1);
        assertEquals("玄武区", q.getSelectedItemData());
    }
}
