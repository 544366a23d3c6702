/*
 * Hosts three tab fragments in one container and switches between them with a radio group. Each
 * switch hides the visible fragment and adds or shows the chosen one, so tabs are kept rather than
 * rebuilt, and `currentFragment` tracks which one is showing. After the activity is recreated,
 * tabs the fragment manager restored are found again by their class-name tags. The back key only
 * sends the task to the background when it is pressed twice within two seconds.
 */
package com.valritia.productions.gardenworld.maas.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.fragment.FairylandFragment;
import com.valritia.productions.gardenworld.maas.ui.fragment.InformationFragment;
import com.valritia.productions.gardenworld.maas.ui.fragment.ResourceFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

public class MainActivity extends BaseActivity {

    /**
     * Starts as a bare fragment that is never added, so `currentFragment` is not null when the
     * first switch calls `hide()` on it.
     */
    private Fragment currentFragment = new Fragment();
    private Fragment fairylandFragment;
    private Fragment resourceFragment;
    private Fragment informationFragment;
    /**
     * Time of the last counted back press, in milliseconds; with 0, the first press always shows
     * the toast.
     */
    private long firstTime = 0;

    public MainActivity() {
        super(R.layout.activity_main_new);
    }
    @Override
    protected void initViews() {
        // After the activity is recreated, take back the tabs the fragment manager restored.
        fairylandFragment = getSupportFragmentManager().findFragmentByTag(FairylandFragment.class.getName());
        resourceFragment = getSupportFragmentManager().findFragmentByTag(ResourceFragment.class.getName());
        informationFragment = getSupportFragmentManager().findFragmentByTag(InformationFragment.class.getName());
        // Only the resource and information tabs are checked, and if both are visible the later
        // one in the array wins.
        for (Fragment fragment : new Fragment[] {resourceFragment, informationFragment}) {
            if (fragment != null && !fragment.isHidden()) {
                currentFragment = fragment;
            }
        }
        if (fairylandFragment == null){
            fairylandFragment = new FairylandFragment();
        }
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction() ;
        // The fairyland tab is always shown at start-up; if a restored tab was visible, it is
        // hidden first.
        addOrShowFragment(transaction,fairylandFragment);
        RadioGroup radioGroup=(RadioGroup) findViewById(R.id.rg);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch creates its fragment lazily the first time its button is checked.
                if (checkedId==R.id.rb0){//仙境家园
                    if (fairylandFragment == null){
                        fairylandFragment = new FairylandFragment();
                    }
                    addOrShowFragment(getSupportFragmentManager().beginTransaction(),fairylandFragment);
                }else if (checkedId==R.id.rb1){//资源
                    if (resourceFragment == null){
                        resourceFragment = new ResourceFragment();
                    }
                    addOrShowFragment(getSupportFragmentManager().beginTransaction(),resourceFragment);
                }else if (checkedId==R.id.rb2){//信息
                    if (informationFragment == null){
                        informationFragment = new InformationFragment();
                    }
                    addOrShowFragment(getSupportFragmentManager().beginTransaction(),informationFragment);
                }
            }
        });
    }

    @Override
    protected void initEvents() {
    }

    /**
     * 碎片的切换
     *
     * @param transaction
     * @param fragment
     */
    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        // Selecting the visible tab again commits nothing, and the begun transaction is left
        // unused.
        if (currentFragment == fragment)
            return;
        if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
            // The class-name tag set here is the one `initViews` looks up after recreation.
            transaction.hide(currentFragment).add(R.id.fl_content, fragment, fragment.getClass().getName()).commit();
        } else {
            transaction.hide(currentFragment).show(fragment).commit();
        }
        currentFragment = fragment;
    }


    public static class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // 连续按两次返回键就退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Example: with `firstTime` 10000 a press at 11500 gives 1500, which exits; a press at
            // 13000 gives 3000, which shows the toast and restarts the window.
            if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
                CommonTools.showShortToast(this, R.string.presstheexitprocedureagain);
                firstTime = secondTime;
                return true;
            } else { // 两次按键小于2秒时，直接退出
                // Moves the task behind others without finishing the activity, then still falls
                // through to the default back handling below.
                moveTaskToBack(false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
