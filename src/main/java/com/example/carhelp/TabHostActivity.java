/*
 * Builds the app's bottom tab bar, with four tabs that each host a whole activity. In onCreate the
 * stored role picks which icon pairs and target activities fill the parallel arrays. The loop then
 * turns index i of those arrays into one tab, and the "tabhost" extra chooses which tab opens
 * first. updateTab repaints every indicator from the current tab index, both at start-up and from
 * the change listener on every later switch. It relies on tab position i matching array index i.
 */
package com.example.carhelp;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.example.carhelp.Shop.MeActivityS;
import com.example.carhelp.Shop.XuQiuDaTingActivityS2;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.SharedFileUtil;

public class TabHostActivity extends TabActivity {
    /**
     * Tab tags, used for newTabSpec and for setCurrentTabByTag. Index i here lines up with
     * tabImages1[i], tabImages[i] and classs[i].
     */
    private String tabMenu[] = {"景点", "美食", "购物", "酒店"};
    // 选中图片
    int tabImages1[] = new int[4];
    // 未选中时图片
    int tabImages[] = new int[4];
    // 用来存放Intent
    private Intent intent1,intent2,intent3,intent4;
    // 用来存放内容
    private Intent intents[] = {intent1,intent2,intent3,intent4};
    // 用来存放TabSpec
    private TabHost.TabSpec tabSpec1,tabSpec2,tabSpec3,tabSpec4;
    /**
     * Both arrays start out holding the null values of the unset fields above. The loop in
     * onCreate replaces each element, while the named fields themselves stay null.
     */
    private TabHost.TabSpec tabSpecs[] = {tabSpec1,tabSpec2,tabSpec3,tabSpec4};
    // 存放跳转的类
    Object classs[] =new Object[4] ;

    private TabHost tabHost = null;
    String tags = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhostmenu);
        Destroy.addActivity(TabHostActivity.this);

        tabHost = getTabHost();

        // Picks the tab shown first: "one" to "four" map to the tags. A null or unknown value
        // leaves the first added tab selected.
        tags = getIntent().getStringExtra("tabhost");

        SharedFileUtil users = new SharedFileUtil(TabHostActivity.this);
        // The role read from shared preferences decides icons and activities. Roles "0" and "1"
        // share the images of tabs 2 to 4 and the class of tabs 2 and 3. They differ in the first
        // tab's images and classes and in the last tab's class.
        String role = users.getData("role","");
        // 按角色选择标签图标和对应的页面
        if ("0".equals(role)){

            tabImages1[0] = R.drawable.base_btn1_on;
            tabImages1[1] =  R.drawable.base_btn2_on;
            tabImages1[2] = R.drawable.base_btn3_on;
            tabImages1[3] = R.drawable.base_btn4_on;

            tabImages[0] = R.drawable.base_btn1;
            tabImages[1] =R.drawable.base_btn2;
            tabImages[2] = R.drawable.base_btn3;
            tabImages[3] = R.drawable.base_btn4;


            classs[0] = FaBuXuQiuActivity.class;
            classs[1] = FaXianMainActivity.class;
            classs[2] = MessageActivity.class;
            classs[3] = MeActivity.class;

        }else if ("1".equals(role)){

            tabImages1[0] = R.drawable.xqdt1;
            tabImages1[1] =  R.drawable.base_btn2_on;
            tabImages1[2] = R.drawable.base_btn3_on;
            tabImages1[3] = R.drawable.base_btn4_on;

            tabImages[0] = R.drawable.wxqdt1;
            tabImages[1] =R.drawable.base_btn2;
            tabImages[2] = R.drawable.base_btn3;
            tabImages[3] = R.drawable.base_btn4;

            classs[0] = XuQiuDaTingActivityS2.class;
            classs[1] = FaXianMainActivity.class;
            classs[2] = MessageActivity.class;
            classs[3] = MeActivityS.class;

        }

        tabHost = getTabHost();

            // 为tabHost添加标签，并且指定标签图标
            for (int i = 0; i < tabMenu.length; i++){
                // Each tab hosts the activity in classs[i]. Tabs are added in array order, so
                // child i of the tab widget later matches image index i in updateTab.
                intents[i] = new Intent();
                intents[i].setClass(this, (Class<?>) classs[i]);
                tabSpecs[i] = tabHost.newTabSpec(tabMenu[i]);
                // Every indicator is created with its selected image, which is why updateTab must
                // run once after all tabs are added.
                tabSpecs[i].setIndicator(createTabView(i));
                tabSpecs[i].setContent(intents[i]);
                tabHost.addTab(tabSpecs[i]);
            }



        // For example, tags "three" selects tabMenu[2], the third tab.
        if ("one".equals(tags)){
            tabHost.setCurrentTabByTag(tabMenu[0]);
        }else if ("two".equals(tags)){
            tabHost.setCurrentTabByTag(tabMenu[1]);
        }else if ("three".equals(tags)){
            tabHost.setCurrentTabByTag(tabMenu[2]);
        }else if ("four".equals(tags)){
            tabHost.setCurrentTabByTag(tabMenu[3]);
        }
        // Corrects the indicators drawn by createTabView, so only the current tab keeps the
        // selected icon and background.
        updateTab(tabHost);
        // 点击tab标签后的监听器
        tabHost.setOnTabChangedListener(new OnTabChangedListener());
    }

    // 创建一个TabView，用于显示在Tab按钮上
    private View createTabView(int number) {
        // Inflated with no parent; the TabHost attaches the view when the spec is added.
        View view = LayoutInflater.from(this)
                .inflate(R.layout.tab_indicator, null);
        ImageView tb_img = (ImageView)view.findViewById(R.id.tb_img);
        tb_img.setImageResource(tabImages1[number]);
                return view;
    }

    class OnTabChangedListener implements TabHost.OnTabChangeListener{
        @Override
        public void onTabChanged(String tabId) {
            // Re-selects the tab the user just tapped, then repaints all indicators for the new
            // selection.
            tabHost.setCurrentTabByTag(tabId);
            updateTab(tabHost);
        }
    }

    /**
     * Walks every indicator by position. With tab 1 current, child 1 gets tabImages1[1] on a white
     * background, and children 0, 2 and 3 get their tabImages entries on the orange background.
     */
    public void updateTab(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            ImageView tb_img = (ImageView) view.findViewById(R.id.tb_img);
            LinearLayout myItemLayout = (LinearLayout) view.findViewById(R.id.myItemLayout);
            if (tabHost.getCurrentTab() == i) {
                tb_img.setImageResource(tabImages1[i]);
                myItemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                tb_img.setImageResource(tabImages[i]);
                myItemLayout.setBackgroundColor(Color.parseColor("#ff6422"));
            }
        }
    }


}
