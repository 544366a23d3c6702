/*
 * Lists dishes as image cells and follows them with one extra "add" cell. A dish image tap opens
 * ShowImageViewTwo at that index with the URL list, and the add cell reports a meal code and the
 * current dish count to AddImageDrawable. Deleting a dish goes through a confirm dialog that sets
 * selectedPosition, after which deleteDish runs a background task on the BaseActivity context that
 * sends a Delete-status item for the row id. On success the row and the image URL at the same
 * index are removed and the list is redrawn, so datas and imgdatas must stay index-aligned.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.activity.ShowImageViewTwo;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.GlideRoundTransform;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodAdapter extends BaseAdapter{

	/**
	 * Replaced wholesale by setDatas; while it is empty, only the add cell is shown.
	 */
	List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	
	private ImageLoader imageLoader;
	
	private DisplayImageOptions options;
	
	private Bitmap bpDefaultHead;
	
	private Context context;
	
	/**
	 * Row index chosen in the delete dialog and read by deleteDish; it is -1 until a delete is
	 * confirmed.
	 */
	private int selectedPosition = -1;
	private int type;//0-4，决定添加时的图片背景代码
	private AddImageDrawable listener;//添加图片背景
	/**
	 * Image URLs for the viewer, index-aligned with datas, because a deletion removes the same
	 * index from both lists.
	 */
	private ArrayList<String> imgdatas;
	 public FoodAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options,int type,AddImageDrawable listener) {
			this.context = context;
			this.imageLoader = imageLoader;
			this.options = options;
			bpDefaultHead = BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.food_default);
			this.type = type;
			this.listener = listener;
		}
	@Override
	public int getCount() {
		// One cell beyond the dishes for the add button, so an empty list still yields one cell.
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
        TextView tvFood;
		ImageView imgHead, delete_img;
		LinearLayout test;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_food, null);
			holder.tvFood = (TextView) convertView.findViewById(R.id.tvFood);
			holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.delete_img =(ImageView) convertView.findViewById(R.id.delete_img);
            holder.test = (LinearLayout) convertView.findViewById(R.id.test);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions 0 to size-1 are dishes and the next position is the add cell; with 3 dishes,
		// positions 0–2 are dishes and position 3 adds.
		if (position <= datas.size() - 1) {
			Glide.with(context).load(PssUrlConstants.DOWNLOAD_IMG + datas.get(position).get("cb_img"))
					.transform(new GlideRoundTransform(context,5))
					.placeholder(R.drawable.food_default)
					.error(R.drawable.food_default)
					.into(holder.imgHead);
			holder.tvFood.setText(datas.get(position).get("cb_name"));
			// Visibility and listeners are set in both branches because a recycled view may come
			// from the other kind of cell.
			holder.delete_img.setVisibility(View.VISIBLE);
			holder.imgHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowImageViewTwo.class);
					intent.putExtra("index", position);
					Bundle bundle = new Bundle();
                    // If putting the list or starting the viewer throws either of the caught
                    // exceptions, the tap does nothing.
                    try {
                        bundle.putStringArrayList("lsUrl", imgdatas);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }catch (IndexOutOfBoundsException ex){

                    }catch (NullPointerException e){

                    }
				}
			});
			holder.delete_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageDialog.confirmDialog(context,
							StringUtils.getText(context,R.string.deleteconfirmation),
							StringUtils.getText(context,R.string.doyouwanttodeletethisdish),
							new View.OnClickListener() {


								@Override
								public void onClick(View arg0) {
									// Stored in a field; the delete task takes the row at this
									// position when it starts.
									selectedPosition = position;
									deleteDish();
									// dialogDel is a static dialog on MessageDialog and is closed
									// here once the delete task has been queued.
									if (MessageDialog.dialogDel.isShowing()) {
										MessageDialog.dialogDel.dismiss();
									}
								}
							});
				}
			});
		}else {
			// 最后一项为“添加”按钮
			Glide.with(context).load(R.drawable.addimg_new)
					.placeholder(R.color.gainsboro).crossFade()
					.into(holder.imgHead);
			holder.tvFood.setText("添加食物吧");
			holder.delete_img.setVisibility(View.GONE);
			holder.imgHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type ==0 ){
						// Types 0 to 4 each map to their own code string, passed with the current
						// dish count; any other type makes the tap do nothing.
						listener.addImageBackGround("zc",datas.size());
					}else if (type ==1){
						listener.addImageBackGround("zd",datas.size());
					}else if (type ==2){
						listener.addImageBackGround("wc",datas.size());
					}else if (type ==3){
						listener.addImageBackGround("wd",datas.size());
                    }else if (type ==4){
                        listener.addImageBackGround("wanc",datas.size());
                    }
				}
			});
		}
		return convertView;
	}
	
	public List<HashMap<String, String>> getDatas() {
		return datas;
	}

	/**
	 * Both lists are stored as given, and this method does not call notifyDataSetChanged itself.
	 */
	public void setDatas(List<HashMap<String, String>> datas,ArrayList<String> imgdatas) {
		this.datas = datas;
		this.imgdatas = imgdatas;
	}
	
	private void deleteDish() {
		// The row is taken before the task starts, so the task deletes this entry even if
		// selectedPosition changes in the meantime.
		final HashMap<String, String> row = datas.get(selectedPosition);
		((BaseActivity) context).putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// With no parameter the task fails; the map passed below only satisfies this
					// check and is not otherwise read.
					if (params == null || params.length == 0) {
						return false;
					}
					BindItem item = new BindItem();
					item.put("id", row.get("id"));
					item.setStatus(StatusType.Delete);
					// Any exception while building or sending the delete makes the result false.
					Webservice.SaveData("FoodSimpleFood", item);
				} catch (Exception ex) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					CommonTools.showShortToast(context, R.string.deletesuccess);
					// The row is looked up again instead of reusing selectedPosition, so removal
					// follows the row if positions have shifted. indexOf matches on map contents,
					// so an equal earlier row would be removed instead. The same index is removed
					// from imgdatas when it exists there.
					int index = datas.indexOf(row);
					if (index >= 0) {
						datas.remove(index);
						if (imgdatas != null && index < imgdatas.size()) {
							imgdatas.remove(index);
						}
					}
					notifyDataSetChanged();
				} else {
					CommonTools.showShortToast(context, R.string.deletefailed);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		}, new HashMap<String, Object>());
	}
	/**
	 * Implemented by the screen that adds dishes; the adapter calls it only from the add cell.
	 */
	public interface AddImageDrawable{
		/**
		 * 
		 * @param type 生成的图片背景种类代码
		 * @param codenum   目前的食物数量
		 */
		public void addImageBackGround(String type,int codenum);
	}
}
