/*
 * Keeps the menu configuration and answers lookups over it. The flat list is scanned linearly to
 * find the epaper entry, to find a name, or to filter out the common menus. The newer menus must
 * pass through groupMenus() before getNavMenus() and getHomeMenus() return anything but null.
 * Every lookup tolerates a null list and returns -1, null or an empty list instead.
 */
package com.qualaza.epaper.object;

import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.util.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 栏目列表. It holds two generations of the menu config: the old flat list of the sliding-menu
 * screens (getList, with the epaper and common-page lookups) and the newer menus of the tabbed
 * main screen, grouped by groupMenus() into the tab-bar entries and the tabs' content menus.
 * Cached to a file and passed in Intents ("menuData"), so it is Serializable.
 */
public class MenuList implements Serializable {

    private static final long serialVersionUID = -7703312589413236104L;

    /**
     * Where the older screens save the list (FileIOUtil), and its key in AppCache.
     */
    public static final String CACHE_FILE_PATH = Constant.CACHE_PATH + "menuList";
    public static final String CACHE_KEY = "menu_list";

    /**
     * Menu groups of the newer config: the tab-bar entries and the tabs' content menus.
     */
    public static final String GROUP_NAV = "nav";
    public static final String GROUP_HOME = "home";

    /**
     * 数据更新间隔 10分钟
     */
    private static final long UPDATE_INTERVAL = 1000 * 60 * 10;

    private List<Menu> list;

    /**
     * Wall-clock ms from System.currentTimeMillis(). As a non-transient field it is serialized
     * along with the menus, so a cache restored from file keeps its age.
     */
    private long lastUpdateTime;

    private List<Menu> menus;

    /**
     * navMenus and homeMenus are null until groupMenus() runs. Each call rebuilds them, and they
     * are not refreshed when setMenus() is called later.
     */
    private List<Menu> navMenus;

    private List<Menu> homeMenus;

    public List<Menu> getList() {
        return list;
    }

    public void setList(List<Menu> list) {
        this.list = list;
    }

    /**
     * 将数据设置为已更新(设置数据更新当前时间)
     */
    public void setDataUpdated() {
        this.lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * 判断数据是否需要更新
     * @return true when the list was never marked updated or is older than the update interval
     */
    public boolean isNeed2Update() {
        // Example: set at 1,000,000 ms and checked at 1,600,000 ms gives 600,000, which equals the
        // interval and is not greater, so the result is false; one ms later it is true. A clock
        // moved backwards gives a negative difference and false.
        return System.currentTimeMillis() - lastUpdateTime > UPDATE_INTERVAL;
    }

    /**
     * @return the position of the epaper menu in the list, -1 if there is none
     */
    public int getEpaperPosition() {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == MenuType.EPAPER) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @return the api of the epaper menu (with the "newsDate" placeholder), null if there is none
     */
    public String getEpaperApi() {
        int position = getEpaperPosition();
        // Returns the link of the first epaper menu, since getEpaperPosition stops at the first
        // match.
        return position != -1 ? list.get(position).getLink() : null;
    }

    /**
     * 普通栏目: the menus shown as pages of the center view (all but the epaper and link menus).
     */
    public List<Menu> getCommonList() {
        List<Menu> commonList = new ArrayList<Menu>();
        if (list != null) {
            for (Menu menu : list) {
                if (isCommon(menu)) {
                    commonList.add(menu);
                }
            }
        }
        return commonList;
    }

    /**
     * @param position a position in the whole list
     * @return the position of that menu among the common menus (the number of common menus
     *         before it)
     */
    public int getPositionInCommonList(int position) {
        // Example: with list types [common, EPAPER, common, LINK, common] and position 4, indices
        // 0 to 3 are counted and only 0 and 2 are common, giving 2, the fifth menu's index in
        // getCommonList(). A position past the end is capped at list.size().
        int commonPosition = 0;
        if (list != null) {
            for (int i = 0; i < position && i < list.size(); i++) {
                if (isCommon(list.get(i))) {
                    commonPosition++;
                }
            }
        }
        return commonPosition;
    }

    /**
     * @return the position of the menu with this name in the list, -1 if there is none
     */
    public int getCategoryPosition(String name) {
        if (list != null && name != null) {
            for (int i = 0; i < list.size(); i++) {
                // name.equals means a menu with a null name never matches, and the first equal
                // name wins.
                if (name.equals(list.get(i).getName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Shared by getCommonList and getPositionInCommonList so that the two always agree on which
     * menus count.
     */
    private boolean isCommon(Menu menu) {
        return menu.getType() != MenuType.EPAPER && menu.getType() != MenuType.LINK;
    }

    public List<Menu> getMenus() {
        return menus;
    }

    public void setMenus(List<Menu> menus) {
        this.menus = menus;
    }

    /**
     * Sorts the menus into the tab-bar entries (group "nav") and the tabs' content menus (group
     * "home"), each in config order. Menus of another group stay only in getMenus().
     */
    public void groupMenus() {
        navMenus = new ArrayList<Menu>();
        homeMenus = new ArrayList<Menu>();
        // Both lists are replaced with empty ones before this check, so a null menus still leaves
        // non-null, empty groups.
        if (menus == null) {
            return;
        }
        for (Menu menu : menus) {
            if (GROUP_NAV.equals(menu.getGroup())) {
                navMenus.add(menu);
            } else if (GROUP_HOME.equals(menu.getGroup())) {
                homeMenus.add(menu);
            }
        }
    }

    public List<Menu> getNavMenus() {
        return navMenus;
    }

    public List<Menu> getHomeMenus() {
        return homeMenus;
    }

    /**
     * @return the api of the epaper menu among the newer menus (with the "newsDate" placeholder),
     *         null if there is none
     */
    public String getPaperUrl() {
        // Scans the newer menus, not getList(), so this lookup and getEpaperApi can return
        // different links.
        if (menus != null) {
            for (Menu menu : menus) {
                if (menu.getType() == MenuType.EPAPER) {
                    return menu.getLink();
                }
            }
        }
        return null;
    }
}
