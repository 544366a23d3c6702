/*
 * Symptom checklist adapter. Each row shows a symptom name and a check box whose state is read
 * from, and written back to, a caller-owned list of checked symptom strings. Because the list is
 * shared by reference, the page reads the final selection from its own list without asking the
 * adapter.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.entity.MorningInspectionRecordLevelTwoEntity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.List;

/**
 * 晨检项：每行一个症状和勾选框，checked 中的症状显示为已勾选；行上勾选的变化记回 checked，
 * 行重新显示时保持勾选
 */
public class MorningInspectionRecordLevelTwoAdapter extends BaseAdapter {

    private Context context;
    private List<MorningInspectionRecordLevelTwoEntity> list;
    /**
     * Caller-owned and changed in place. Symptoms are matched by string equality, so two rows with
     * the same text share one checked state.
     */
    private List<String> checked;

    public MorningInspectionRecordLevelTwoAdapter(Context context, List<MorningInspectionRecordLevelTwoEntity> list, List<String> checked) {
        this.context = context;
        this.list = list;
        this.checked = checked;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_morninginspectionrecordleveltwo, parent, false);
            holder = new ViewHolder();
            holder.tvSymptom = (TextView) convertView.findViewById(R.id.tv_symptom);
            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String symptom = list.get(position).getSymptom();
        holder.tvSymptom.setText(symptom);
        // Clears the listener left from the row's previous use before setting the state. Otherwise
        // setChecked would fire the old listener and add or remove the other row's symptom.
        holder.cbCheck.setOnCheckedChangeListener(null);
        // For example, with checked = ["Fever"], the Fever row shows ticked and every other row
        // shows unticked.
        holder.cbCheck.setChecked(checked.contains(symptom));
        holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checked.add(symptom);
                } else {
                    // remove(Object) drops only the first matching entry. It is a no-op if the
                    // symptom is absent.
                    checked.remove(symptom);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tvSymptom;
        CheckBox cbCheck;
    }
}
