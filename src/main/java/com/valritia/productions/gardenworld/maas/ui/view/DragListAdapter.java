/*
 * Backs a draggable list of lesson rows, where each row is a map of string fields. Each getView
 * call builds a row from that map: an image, the time, course name, teacher and note. Drag state
 * is pushed in through setters: setInvisiblePosition, setLastFlag and setHeight. getView reads
 * that state to hide the held row and to slide its neighbours by one row height. Reordering
 * happens either directly on appList through exchange, or on a snapshot: copyList, then
 * exchangeCopy, then pastList writes the snapshot back with slot labels. The context must be a
 * LessonActivity, because the constructor casts it and getView uses its viewSave view.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.activity.LessonActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter for lesson rows whose order can be changed by dragging; appList is the caller's list and
 * is modified in place.
 */
public class DragListAdapter extends BaseAdapter {
	private static final String COURSE_ID = "course_id";
	private static final String EMP_ID = "emp_id";
	private static final String COURSE_NAME = "course_name";
	private static final String EMP_NAME = "emp_name";
	private static final String COURSE_NOTE = "course_note";
	private static final String COURSE_TIME = "coursetime";
	private static final String PLAN_ID = "plan_id";
	private static final String COURSE_IMG = "img";
	private static final String TAG = "DragListAdapter";
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Map<String, String>> appList;
	private HashMap<String, String> courseTime = new HashMap<>();
	private LessonActivity lessonActivity;
	/**
	 * Layout inflated for every row.
	 */
	private int resource = R.layout.list_item_lesson;
	public boolean isHidden;
	/**
	 * Index of the row being held by the drag; -1 matches no row.
	 */
	private int invisilePosition = -1;
	private boolean isChanged = true;
	/**
	 * When true, the held row keeps its drag image visible and viewSave is not touched.
	 */
	private boolean ShowItem = false;
	/**
	 * Snapshot holding the same map objects as appList, so edits to a map are seen through both
	 * lists.
	 */
	List<Map<String, String>> mCopyList = new ArrayList<Map<String, String>>();

	/**
	 * Row height in pixels, used as the slide distance of neighbour animations.
	 */
	private int height;

	private boolean isSameDragDirection = true;

	/**
	 * Drag direction: 1 means downward, 0 means upward, and -1 turns neighbour animations off.
	 */
	private int lastFlag = -1;

	private int dragPosition = -1;
	private String AmPm;

	public DragListAdapter(Context context, List<Map<String, String>> appList, String AmPm) {
		this.context = context;
		// Throws ClassCastException unless the context is a LessonActivity.
		this.lessonActivity = (LessonActivity) this.context;
		this.appList = appList;
		this.AmPm = AmPm;
	}

	public void showDropItem(boolean showItem) {
		ShowItem = showItem;
	}

	public void setInvisiblePosition(int invisilePosition) {
		this.invisilePosition = invisilePosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Refills courseTime with labels for slot keys "0" to "6", using one prefix set when AmPm
		// equals this literal and the other otherwise; pastList reads these labels, so it relies
		// on getView having run at least once.
		if (AmPm.equals("下午")) {
			courseTime.put("0", "下午 第一节");
			courseTime.put("1", "下午 第二节");
			courseTime.put("2", "下午 第三节");
			courseTime.put("3", "下午 第四节");
			courseTime.put("4", "下午 第五节");
			courseTime.put("5", "下午 第六节");
			courseTime.put("6", "下午 第七节");
		} else {
			courseTime.put("0", "上午 第一节");
			courseTime.put("1", "上午 第二节");
			courseTime.put("2", "上午 第三节");
			courseTime.put("3", "上午 第四节");
			courseTime.put("4", "上午 第五节");
			courseTime.put("5", "上午 第六节");
			courseTime.put("6", "上午 第七节");
		}
		layoutInflater = LayoutInflater.from(context);

		// A fresh row is inflated on every call and convertView is ignored, so visibility or
		// animation from an earlier row never carries over.
		View view = layoutInflater.inflate(resource, null);
		ImageView image = (ImageView) view.findViewById(R.id.list_image);
		TextView timeview = (TextView) view.findViewById(R.id.list_time);
		TextView course = (TextView) view.findViewById(R.id.list_course);
		TextView teacher = (TextView) view.findViewById(R.id.list_teach);
		TextView note = (TextView) view.findViewById(R.id.list_note);
		ImageView view1 = (ImageView) view.findViewById(R.id.drag_list_item_image);

		/* 显示图片 */
		String img = "";
		if (appList.get(position).containsKey(COURSE_IMG)) {
			img = appList.get(position).get(COURSE_IMG).toString();
		}
		// getIdentifier returns 0 when no drawable with that name exists, which selects
		// course_default below; a map without an img key looks up "course_" alone.
		int imgId = context.getResources().getIdentifier("course_" + img, "drawable", context.getPackageName());
		if (imgId > 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgId);
			image.setImageBitmap(ImageTool.transformCircle(bitmap));
		} else {
			image.setImageResource(R.drawable.course_default);
		}

		String coursetime = "";
		if (appList.get(position).containsKey(COURSE_TIME)) {
			coursetime = appList.get(position).get(COURSE_TIME).toString();
		}
		timeview.setText(coursetime);
		// Course name and teacher name are read without a containsKey check, so every map must
		// hold both keys.
		course.setText(appList.get(position).get(COURSE_NAME).toString());
		teacher.setText(appList.get(position).get(EMP_NAME).toString());
		String courseNote = "";
		if (appList.get(position).containsKey(COURSE_NOTE)) {
			courseNote = appList.get(position).get(COURSE_NOTE).toString();
		}
		note.setText(courseNote);
		if (isChanged) {
			Log.i("DragListView", "position == " + position);
			Log.i("DragListView", "holdPosition == " + invisilePosition);
			// Only the held row hides its drag image, and the activity's viewSave is shown at the
			// same time.
			if (position == invisilePosition && !ShowItem) {
				view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
				lessonActivity.viewSave.setVisibility(View.VISIBLE);
			}

			if (lastFlag != -1) {
				// 分两个大方向
				// 往下方向移动
				if (lastFlag == 1) {
					if (position > invisilePosition) {
						// Example: with height 80, invisilePosition 2 and lastFlag 1, rows 3 and
						// up slide 80 px up, which closes the gap left by the dragged row.
						Animation animation = getFromSelfAnimation(0, -height);
						view.startAnimation(animation);
					}
				}

				// 往上方向移动
				else if (lastFlag == 0) {
					if (position < invisilePosition) {
						Animation animation = getFromSelfAnimation(0, height);
						view.startAnimation(animation);
					}
				}
			}

		}

		return view;
	}

	/**
	 * Moves the item at startPosition to endPosition and shifts the rows between; endPosition must
	 * be below getCount() or the insert throws.
	 */
	public void exchange(int startPosition, int endPosition) {
		System.out.println(startPosition+"--"+endPosition);
		Object dragObject = getItem(startPosition);

		if (startPosition < endPosition) // 向下拖动
		{

			// Inserting before removing keeps the indices valid; [A,B,C,D,E] with start 1 and end
			// 3 becomes [A,B,C,D,B,E] and then [A,C,D,B,E].
			appList.add(endPosition + 1, (Map<String, String>) dragObject);
			appList.remove(startPosition);
		} else {

			// Upward moves insert first, so the original sits one slot lower: start 3 and end 1
			// give [A,D,B,C,D,E] and then [A,D,B,C,E].
			appList.add(endPosition, (Map<String, String>) dragObject);
			appList.remove(startPosition + 1);

		}

		isChanged = true;
	}

	/**
	 * Same move as exchange, applied to the snapshot instead of appList.
	 */
	public void exchangeCopy(int startPosition, int endPosition) {
		Object dragObject = getCopyItem(startPosition);
		if (startPosition < endPosition) // 向下拖动
		{

			mCopyList.add(endPosition + 1, (Map<String, String>) dragObject);
			mCopyList.remove(startPosition);
		} else {

			mCopyList.add(endPosition, (Map<String, String>) dragObject);
			mCopyList.remove(startPosition + 1);

		}
		isChanged = true;
	}

	public Object getCopyItem(int index) {
		return mCopyList.get(index);
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so an item's id changes when it is reordered.
		return position;
	}

	/**
	 * 修改
	 *
	 * @param position
	 * @param modifyMap
	 *            传入的修改参数集合
	 */
	public void setItem(int position, Map<String, String> modifyMap) {
		// Merges the given entries into the existing row map, overwriting matching keys; each key
		// and value goes through toString, so neither may be null.
		if (modifyMap.size() > 0) {
			Iterator<Map.Entry<String, String>> iter = modifyMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				appList.get(position).put(key.toString(), val.toString());
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除
	 *
	 * @param position
	 */
	public void removeItem(int position) {
		appList.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the item at start with obj, leaving the list size the same.
	 */
	public void addDragItem(int start, Object obj) {
		Log.i(TAG, "start" + start);
		Map<String, String> map = appList.get(start);
		appList.remove(start);
		appList.add(start, (Map<String, String>) obj);
	}

	/**
	 * Copies references only, so pastList later writes into the same map objects.
	 */
	public void copyList() {
		mCopyList.clear();
		for (Map<String, String> map_ : appList) {
			mCopyList.add(map_);
		}
	}

	/**
	 * Rebuilds appList from the snapshot and relabels each item's time by its new index.
	 */
	public void pastList() {
		appList.clear();
		int i = 0;
		for (Map<String, String> map_ : mCopyList) {
			// Index i picks the label stored under key "0", "1" and so on; items at index 7 or
			// above get null, since only keys "0" to "6" are filled.
			map_.put(COURSE_TIME, courseTime.get(i + ""));
			appList.add(map_);
			i++;
		}
	}

	public void setIsSameDragDirection(boolean b) {
		isSameDragDirection = b;
	}

	public void setLastFlag(int flag) {
		lastFlag = flag;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setCurrentDragPosition(int dragPosition) {
		this.dragPosition = dragPosition;
	}

	/**
	 * Slides the view from its own place to the absolute offset (x, y) in pixels over 100 ms;
	 * fill-after keeps it at the offset when the animation ends.
	 */
	public Animation getFromSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, x,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y);

		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	/**
	 * Opposite of getFromSelfAnimation: the view starts at the absolute offset (x, y) and returns
	 * to its own place over 100 ms.
	 */
	public Animation getToSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, y, Animation.RELATIVE_TO_SELF, 0);

		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());

		return go;
	}

}
