/*
 * Lists stories from maps kept in an adapter-owned list, each row showing a cover image, name,
 * update date, episode count, optional author, a video or audio icon, a suitable age and a play
 * count. setDataList replaces the contents and refreshes the list; covers load through the image
 * loader taken from the StoryListActivity, using display options built once in the constructor.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.activity.StoryListActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故事列表适配器
 */
public class StoryListAdapter extends BaseAdapter {
	
	/**
	 * Owned by the adapter and never reassigned; getDataList hands out this same list, so changes
	 * made through it show only after notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> dataList;
	
	private StoryListActivity context;
	private ImageLoader imageLoader;
	
	public StoryListAdapter(StoryListActivity storyListActivity)
	{
		this.context=storyListActivity;
		dataList=new ArrayList<HashMap<String,Object>>();
		
		imageLoader = context.getImageLoader();
	     // defaulting while loading or for an empty URI, ic_error on failure, disk caching, EXIF
	     // rotation, integer subsampling and RGB_565 at 2 bytes per pixel keep cover memory low.
	     options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaulting)
		.showImageForEmptyUri(R.drawable.defaulting)
		.showImageOnFail(R.drawable.ic_error)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private DisplayImageOptions options;
	@SuppressLint("SimpleDateFormat") 
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder;
		View view;
		// Inflates only when the list offers no recycled view; otherwise the recycled view's
		// Holder is reused, so every field below is reset for each row.
		if(convertView==null){
			view=LayoutInflater.from(context).inflate(R.layout.list_item_storylist, null);
			holder=new Holder();
			holder.imgStory=(ImageView)view.findViewById(R.id.imgStory);
			holder.tvStoryname=(TextView)view.findViewById(R.id.tvStoryname);
			holder.tvUpdatetime=(TextView)view.findViewById(R.id.tvUpdatetime);
			holder.tvSets=(TextView)view.findViewById(R.id.tvSets);
			holder.tvAuthor=(TextView)view.findViewById(R.id.tvAuthor);
			holder.tvWatchAge=(TextView)view.findViewById(R.id.tvWatchAge);
			holder.tvWatchtimes=(TextView)view.findViewById(R.id.tvWatchtimes);
			holder.imgType=(ImageView)view.findViewById(R.id.imgType);
			view.setTag(holder);
		}else{
			view=convertView;
			holder=(Holder)view.getTag();
		}
		imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG+dataList.get(position).get("img"), holder.imgStory, options);
		holder.tvStoryname.setText((String)dataList.get(position).get("name"));
		// format accepts a Date or a Number of milliseconds; a value of any other type throws
		// IllegalArgumentException.
		if(dataList.get(position).get("createtime")==null){
			holder.tvUpdatetime.setText("");
		}else{
			holder.tvUpdatetime.setText("更新于:"+dateFormat.format(dataList.get(position).get("createtime")));
		}	
		
		// For a "number" of 12 this reads 全12集.
		holder.tvSets.setText("全"+dataList.get(position).get("number")+"集");
		// Visibility is set in both branches because a recycled view may have hidden the author
		// for an earlier row.
		if(StringUtils.isEmpty((String)dataList.get(position).get("author"))){
			holder.tvAuthor.setVisibility(View.GONE);
		}else{
			holder.tvAuthor.setVisibility(View.VISIBLE);
			holder.tvAuthor.setText("作者:"+dataList.get(position).get("author"));
		}
		// "type" must be present, since equals is called on it; "sp" gets the video icon and any
		// other value the music icon.
		if(dataList.get(position).get("type").equals("sp")){
			holder.imgType.setImageResource(R.drawable.story_video);
		}else{
			holder.imgType.setImageResource(R.drawable.story_music);
		}
		holder.tvWatchAge.setText("适合"+dataList.get(position).get("ages")+"岁观看");
		holder.tvWatchtimes.setText(dataList.get(position).get("playtimes")+"次播放");
		return view;
	}
	
	class Holder{
		ImageView imgStory,imgType;
		TextView tvStoryname,tvUpdatetime,tvSets,tvAuthor,tvWatchAge,tvWatchtimes;
	}
	
	public List<HashMap<String, Object>> getDataList()
	{
		return dataList;
	}
	
	/**
	 * The input is copied before dataList is cleared, so passing the list from getDataList still
	 * works; without the copy the clear would empty the source and the loop would add nothing.
	 */
	public void setDataList(List<HashMap<String, Object>> storyList) 
	{
		List<HashMap<String, Object>> items=new ArrayList<HashMap<String,Object>>(storyList);
		if(dataList!=null && dataList.size()>0){
			dataList.clear();
		}
		for (HashMap<String, Object> story : items) {
			dataList.add(story);
		}
		this.notifyDataSetChanged();
	}
}
