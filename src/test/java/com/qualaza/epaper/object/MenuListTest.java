/*
 * Exercises MenuList's two views of the same menus. groupMenus splits a flat list into navigation
 * tabs and home columns by each menu's group, keeping input order. The older list API finds the
 * e-paper entry and the common pages among menus typed INDEX, LINK, EPAPER and DEFAULT. The update
 * flag is set until marked, and set again once the last update is old enough.
 */
package com.qualaza.epaper.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import com.qualaza.epaper.enums.MenuType;

@RunWith(RobolectricTestRunner.class)
public class MenuListTest {

    /**
     * Each menu's link is built from its name, so a returned link shows which menu was picked.
     */
    private static Menu menu(String name, String group, MenuType type) {
        Menu menu = new Menu();
        menu.setName(name);
        menu.setGroup(group);
        menu.setType(type);
        menu.setLink("api/" + name);
        return menu;
    }

    @Test
    public void groupMenusSplitsTabsFromContentInConfigOrder() {
        MenuList menuList = new MenuList();
        // Two menus each belong to the nav and home groups, and the one with a null group belongs
        // to neither; within each group the expected order is the order given here.
        menuList.setMenus(Arrays.asList(menu("首页", "home", MenuType.INDEX), menu("tab1", "nav", MenuType.DEFAULT),
                menu("股票", "home", MenuType.DEFAULT), menu("other", null, MenuType.LINK),
                menu("tab2", "nav", MenuType.DEFAULT)));
        menuList.groupMenus();
        assertEquals(2, menuList.getNavMenus().size());
        assertEquals("tab2", menuList.getNavMenus().get(1).getTitle());
        assertEquals(2, menuList.getHomeMenus().size());
        assertEquals("股票", menuList.getHomeMenus().get(1).getName());

        // regrouping new menus replaces the old groups; no menus leave both groups empty
        menuList.setMenus(null);
        // Grouping is run again after the menus are cleared, so the check below shows the earlier
        // groups are dropped rather than kept.
        menuList.groupMenus();
        assertTrue(menuList.getNavMenus().isEmpty() && menuList.getHomeMenus().isEmpty());
    }

    @Test
    public void oldListFindsTheEpaperAndTheCommonPages() {
        MenuList menuList = new MenuList();
        // Before any list is set, the lookups answer -1 and null instead of failing.
        assertEquals(-1, menuList.getEpaperPosition());
        assertNull(menuList.getEpaperApi());
        menuList.setList(new ArrayList<Menu>(Arrays.asList(menu("首页", null, MenuType.INDEX),
                menu("链接", null, MenuType.LINK), menu("报纸", null, MenuType.EPAPER),
                menu("财经", null, MenuType.DEFAULT))));
        assertEquals(2, menuList.getEpaperPosition());
        assertEquals("api/报纸", menuList.getEpaperApi());
        // Two of the four menus count as common pages, and the DEFAULT-typed one comes second.
        List<Menu> common = menuList.getCommonList();
        assertEquals(2, common.size());
        assertEquals("财经", common.get(1).getName());
        // the fourth menu is the second common page
        assertEquals(1, menuList.getPositionInCommonList(3));
        // getCategoryPosition searches the full list by name, so it answers 3 here, not the
        // common-page index 1; an unknown name gives -1.
        assertEquals(3, menuList.getCategoryPosition("财经"));
        assertEquals(-1, menuList.getCategoryPosition("无"));
    }

    @Test
    public void listNeedsUpdateUntilMarkedAndAgainWhenOld() throws Exception {
        MenuList menuList = new MenuList();
        assertTrue(menuList.isNeed2Update());
        menuList.setDataUpdated();
        assertFalse(menuList.isNeed2Update());

        // lastUpdateTime is private, so reflection moves it back eleven minutes; the test expects
        // that age to be stale, so the limit is at most eleven minutes.
        Field time = MenuList.class.getDeclaredField("lastUpdateTime");
        time.setAccessible(true);
        time.setLong(menuList, System.currentTimeMillis() - 11 * 60 * 1000);
        assertTrue(menuList.isNeed2Update());
    }
}
