/*
 * Shows the message page: a title with the user's nickname, a new-mail button that opens the send
 * screen, and two tabs that swap an inbox child fragment and an outbox child fragment in one
 * container. Child fragments are created lazily and added once under their class name as tag;
 * after that they are only hidden or shown, so each keeps its state. currentFragment records the
 * visible child and is what the next switch hides. The one/two views serve both as tab markers and
 * as click targets.
 */
package com.valritia.productions.gardenworld.maas.newinterface.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.ui.activity.ManagerSendMsgActivity;
import com.valritia.productions.gardenworld.maas.ui.fragment.FragmentOne;
import com.valritia.productions.gardenworld.maas.ui.fragment.FragmentTwo;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 信息页面
 */
public class MessageFragment extends Fragment implements View.OnClickListener {

    private TextView shoujiaxiang, fajianxiang;//收件箱和发件箱
    private View one, two;//标记使用哪个页面布局
    /**
     * Starts as a placeholder that is never added, so the first switch fails the equality check
     * and has something to pass to hide().
     */
    private Fragment currentFragment = new Fragment();
    private Fragment oneFragment, twoFragment;//控制布局的Fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes are not applied.
        return inflater.inflate(R.layout.fragment_message, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText("" + BaseApplication.getNkName());

        LinearLayout layNewmail = (LinearLayout) view.findViewById(R.id.layNewmail);//新邮件
        layNewmail.setOnClickListener(new android.view.View.OnClickListener() {//新邮件的按钮
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ManagerSendMsgActivity.class);
                startActivity(intent);
            }
        });

        shoujiaxiang = ((TextView) view.findViewById(R.id.shoujianxiang));//收件箱按钮
        fajianxiang = ((TextView) view.findViewById(R.id.fajianxiang));//发件箱按钮
        one = view.findViewById(R.id.one);
        two = view.findViewById(R.id.two);
        //添加点击事件 收件箱和发件箱按钮
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        fajianxiang.setOnClickListener(this);
        shoujiaxiang.setOnClickListener(this);
        one.setVisibility(View.VISIBLE);//设置收件箱可见
        two.setVisibility(View.INVISIBLE);//设置发件箱不可见
        // On a recreated view the existing instance is reused, and addOrShowFragment returns early
        // if it is already current.
        // After the activity is recreated, take back the child fragments the child manager restored.
        if (oneFragment == null) {
            // The tag matches the one addOrShowFragment gives on add, so a restored child is found
            // instead of being duplicated.
            oneFragment = getChildFragmentManager().findFragmentByTag(FragmentOne.class.getName());
        }
        if (twoFragment == null) {
            twoFragment = getChildFragmentManager().findFragmentByTag(FragmentTwo.class.getName());
        }
        // A restored outbox that is still showing becomes current, so the switch below hides it.
        if (twoFragment != null && twoFragment.isAdded() && !twoFragment.isHidden()) {
            currentFragment = twoFragment;
        }
        if (oneFragment == null) {
            oneFragment = new FragmentOne();//如果为空即实例收件箱页面
        }
        // Whatever was restored, the inbox ends up shown, matching the marker state set just
        // above.
        addOrShowFragment(getChildFragmentManager().beginTransaction(), oneFragment);


    }

    /**
     * 添加或者显示碎片
     *
     * @param transaction
     * @param fragment
     */
    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        //如果fragment已是当前显示的fragment则返回
        if (currentFragment == fragment) {
            // Repeating a switch to the visible child would otherwise commit a redundant hide and
            // show.
            return;
        }
        //如果该fragment没有添加过
        if (!fragment.isAdded()) {
            //隐藏当前的fragment，add下一个到容器中
            transaction.hide(currentFragment).add(R.id.fl_contentss, fragment, fragment.getClass().getName()).commit();
        } else {//显示fragment
            //隐藏当前的fragment，显示下一个
            transaction.hide(currentFragment).show(fragment).commit();
        }
        // Updated after the commit so that the next call hides this fragment.
        currentFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The tab text and its marker view share one branch, so a tap on either gives the same
        // result.
        if (view.getId() == R.id.shoujianxiang || view.getId() == R.id.one) {//收件箱按钮被点击的话
            //Fragment中嵌套的Fragment需通过getChildFragmentManager()开启事务，而不是getFragmentManager()。
            two.setVisibility(View.INVISIBLE);
            one.setVisibility(View.VISIBLE);
            // Created on first use only; later taps reuse the same instance, which is already
            // added.
            if (oneFragment == null) {
                oneFragment = new FragmentOne();
            }
            addOrShowFragment(getChildFragmentManager().beginTransaction(), oneFragment);
        }
        if (view.getId() == R.id.fajianxiang || view.getId() == R.id.two) {//发件箱按钮被点击的话
            one.setVisibility(View.INVISIBLE);
            two.setVisibility(View.VISIBLE);
            // The outbox is not created until its tab is first tapped.
            if (twoFragment == null) {
                twoFragment = new FragmentTwo();
            }
            addOrShowFragment(getChildFragmentManager().beginTransaction(), twoFragment);
        }
    }
}
