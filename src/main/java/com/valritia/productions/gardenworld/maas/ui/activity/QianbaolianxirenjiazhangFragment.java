/*
 * Shows the parents of the current class and opens the red-packet screen for the one the user
 * taps. getParentList shows a loading dialog and queries the web service on a background thread.
 * The reply or error is posted as a Message to a main-thread handler, which closes the dialog and
 * either fills the ListView from the JSON or shows a toast. A row click passes that row's appnum
 * to QianbaohongbaoActivity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.GroupParentInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QianbaolianxirenjiazhangFragment extends Fragment {
    /**
     * Captured in onCreateView and later used by the dialog, the adapter and the toasts, so it is
     * only valid after the view has been created.
     */
    private  Context context;
    public    static QianbaolianxirenjiazhangFragment getInstance() {
        QianbaolianxirenjiazhangFragment newFragment = new QianbaolianxirenjiazhangFragment();
        Bundle bundle = new Bundle();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * Created in getParentList before the worker thread starts; the handler dismisses it for every
     * message, so it is already set when any message is handled.
     */
    private FlippingLoadingDialog mLoadingDialog;
    private     Handler   handler;
    private   List<GroupParentInfo> datas ;
    private  ListView  listview;
    private String nAppnum;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=getContext();
        View view= inflater.inflate(R.layout.fragment_groupparents,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listview must be assigned before initView, which attaches the click listener and the
        // adapter to it.
        listview= (ListView) view.findViewById(R.id.listview);
        initView();
    }
    public  void initView(){

        // Built in onViewCreated on the main thread, so worker-thread results are handled where
        // views may be changed. what 1 carries JSON data, what 2 carries an error message, and 3
        // and 4 open the red-packet screen.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismissed first for every message, whatever its what code.
                mLoadingDialog.dismiss();
                if(msg.what==1){
                    String data= (String) msg.obj;
                    // Null or empty data leaves the list untouched and datas unset.
                    if (!StringUtils.isEmpty(data)) {
                            datas = new ArrayList<>(JSONArray.parseArray(data, GroupParentInfo.class));
                        listview.setAdapter(new CommonAdapter<GroupParentInfo>(context,datas,R.layout.item_homeschoollinkman) {
                            @Override
                            public void convert(ViewHolder holder, GroupParentInfo para) {
                                // Row label is name, then "(", child name, the R.string.parents
                                // text and ")"; for example name A and child B give "A(B" + that
                                // text + ")".
                                holder.setText(R.id.name, para.getName() + "(" + para.getChildname() + StringUtils.getText(context,R.string.parents)+")");
                                holder.setImagereurl(R.id.img, para.getImg());
                            }
                        });
                    }

                }
                else  if(msg.what==2){
                    CommonTools.showLongToast(context, (String) msg.obj);
                }
                    // Codes 3 and 4 do the same thing: both start QianbaohongbaoActivity with
                    // nAppnum as the "appnum" extra.
                    if(msg.what==3){
                        Intent intent = new Intent(getActivity(), QianbaohongbaoActivity.class);
                        intent.putExtra("appnum", nAppnum);
                        startActivity(intent);

                    }else if(msg.what==4){
                        Intent intent = new Intent(getActivity(), QianbaohongbaoActivity.class);
                        intent.putExtra("appnum", nAppnum);
                        startActivity(intent);
                    }

            }
        };

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // datas is only set when rows are loaded, so position indexes the list the adapter
                // shows. The "" + prefix turns the appnum into a String, so a null becomes "null".
                Intent intent=new Intent(context,QianbaohongbaoActivity.class);
                intent.putExtra("appnum", "" + datas.get(position).getAppnum());
                startActivity(intent);
            }
        });

        getParentList(BaseApplication.getInstance().getGradeClass().getGcId());
    }
    public void getParentList(final String gcid) {
        // The dialog is shown here, before the thread starts, so the handler's dismiss always has
        // a dialog to close.
        mLoadingDialog = new FlippingLoadingDialog(context, StringUtils.getText(context,R.string.dataprocessing) + ".\t.\t.");
        mLoadingDialog.show();
        // The web service call runs off the main thread, and every result goes back through
        // handler because views may only be changed on the main thread.
        new Thread() {
            WebserviceResponse response = null;
            String otherData = "";

            @Override
            public void run() {
                try {
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("gcid", gcid);
                    response = Webservice.request("2000", parameters);
                    otherData = response.getConcreteOtherDataObject();

                    Message message = new Message();
                    message.what = 1;
                    message.obj = otherData;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    mLoadingDialog.dismiss();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }}.start();
    }
}
