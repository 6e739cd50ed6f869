/*
 * Binds each product of a suit to a list row showing its image, title, code, group price,
 * struck-through single price, color grid and size grid, and tracks what the user picks. Each
 * product object holds its own choice: color index and value, size index and value. mapSize holds
 * the size strings of each row's current color, and sum holds each product's stock for the chosen
 * size. A color tap rebuilds that row's size grid from the new color and clears the size. A size
 * tap records the size and stock, and showStock prints the smallest stock over all products. Grids
 * with more than maxnum entries open a dialog listing all entries when their last visible cell is
 * tapped.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.handler.SuitCompagesBean;
import com.britenix.android.lining.others.AsyncImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SuitProductAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater layoutInflater;
	private NumberFormat numberFormat;
	private ListView listView;
	private DisplayMetrics metrics;
	private EditText edit;
	/**
	 * Cells a grid shows before its last one becomes a "more" entry: with 5, index 4 opens the
	 * full dialog once there are 6 or more entries.
	 */
	private static final int maxnum=5;
	private AsyncImageLoader asyncImageLoader =new AsyncImageLoader();
	private TextView textSum;
	private View item;
	SuitView suitView = null;
	/**
	 * Indexed by row position: the stock of the size chosen for that product, read through
	 * getSums.
	 */
	private int sum[];
	private int isMoreSelected=-1;
	/**
	 * Row position to that row's size strings for its current color. Binding and color taps write
	 * it, and size taps read it back, so both dialogs and plain taps index into the same list.
	 */
	private HashMap mapSize=new HashMap();
	private ProgressDialog progressDialog = null;
	private Handler handler = new Handler();
	private int count=-1;
	/*初始化布局*/
	public SuitProductAdapter(Context context,TextView textview,EditText edit, ArrayList<SuitCompagesBean.Product> itemList,ListView suitProduct,DisplayMetrics metrics) {
		// The context is cast to Activity, and getView later casts it to View.OnClickListener, so
		// the host must be an Activity that implements it.
		this.context = (Activity) context;
		this.itemList=itemList;
		layoutInflater=this.context.getLayoutInflater();
		numberFormat=NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(2);
		this.textSum=textview;
		this.listView=suitProduct;
		this.metrics=metrics;
		this.edit=edit;
		// There is one stock slot per product, and every slot starts at Integer.MAX_VALUE so that
		// a product with no chosen size never becomes the minimum. For example, slots {MAX, 12,
		// MAX} show 12 in textSum.
		sum=new int[itemList.size()];
		for(int i=0;i<sum.length;i++){
			sum[i]=Integer.MAX_VALUE;
		}
		
	}

	public ArrayList<SuitCompagesBean.Product> itemList;


	@Override
	public int getCount() {
		return this.itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		suitView=new SuitView();
		item=convertView;
		if(item==null){
			item = layoutInflater.inflate(R.layout.suit_goods_detail, parent, false);  
			suitView.leftImage=(ImageView)item.findViewById(R.id.goodImage);
			suitView.topTitle=(TextView) item.findViewById(R.id.goodTitle);
			suitView.goodId=(TextView) item.findViewById(R.id.goodId);
			suitView.groupPrice=(TextView) item.findViewById(R.id.goodSuitPrice);
			suitView.singlePrice=(TextView) item.findViewById(R.id.goodSinglePrice);
			suitView.colorGrid=(GridView)item.findViewById(R.id.colorChoose);
			
			suitView.sizeGrid=(GridView)item.findViewById(R.id.sizeChoose);
			suitView.productDetailId=(ImageView)item.findViewById(R.id.productDetail);
			suitView.relative=(RelativeLayout)item.findViewById(R.id.relative);
			suitView.Sizes=(TextView) item.findViewById(R.id.Sizes);	
			suitView.chimaTextView= (ImageView) item.findViewById(R.id.chimaTextView);
			suitView.showSizeDetail=(RelativeLayout) item.findViewById(R.id.showSizeDetail);
			suitView.Colors=(TextView) item.findViewById(R.id.Colors);	
		}else{
			suitView=(SuitView) item.getTag();
		}
		// The product code is stored under the R.id.relative key, so a click handler in the
		// activity can read which product the row is.
		suitView.relative.setTag(R.id.relative, itemList.get(position).getProductcode());//以ID为键存入商品编号
		// Only the last row wires the size-chart views to the activity's click handler.
		if(position==itemList.size()-1){
			suitView.chimaTextView.setOnClickListener((View.OnClickListener) context);
			suitView.showSizeDetail.setOnClickListener((View.OnClickListener) context);
		}
		// Tagged with the product code, so the activity's click handler can tell which product's
		// detail was asked for.
		suitView.productDetailId.setTag(itemList.get(position).getProductcode());
		suitView.productDetailId.setOnClickListener((View.OnClickListener) context);
		suitView.relative.setOnClickListener((View.OnClickListener) context);
		
		suitView.topTitle.setText(itemList.get(position).getTitle());
		suitView.goodId.setText(itemList.get(position).getProductcode());
		suitView.groupPrice.setText("￥"+itemList.get(position).getGroprice());
		suitView.singlePrice.setText("￥"+itemList.get(position).getPrice());
		suitView.singlePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //删除线
		//套装大图
		String imgUrl=itemList.get(position).getImageurl();
		if(imgUrl != null) {
			// The view is tagged with its URL. The load callback finds the view by that tag in the
			// list, so a recycled row now showing another product does not get this image.
			suitView.leftImage.setTag(imgUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl, String size) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
	                if (imageViewByTag != null) {
	                	imageViewByTag.setImageDrawable(imageDrawable);
	                }
				}
			},null);
			
			// A non-null return means the image was already cached and can be shown at once.
			// Otherwise the callback above sets it later.
			if (cachedImage != null) {
				suitView.leftImage.setImageDrawable(cachedImage);
            }
		}
		
		//构建颜色集合
		List<SuitCompagesBean.Product.Color> colorList=itemList.get(position).getColorList();
		List<String> imageList=new ArrayList<String>();
		// The colorList index of each color in the grid, in grid order.
		final List<Integer> shown=new ArrayList<Integer>();
		if(colorList.size()!=0){
			for(int i=0;i<colorList.size();i++){
				// Colors with an empty image URL are left out of the grid, and shown maps grid
				// cells back to colorList. For example, URLs [a, "", c] give imageList [a, c] and
				// shown [0, 2], so grid cell 1 means color 2.
				if(!"".equals(colorList.get(i).getImgurl())){
					imageList.add(colorList.get(i).getImgurl());
					shown.add(i);
				}
			}
		}
		if(imageList.size()!=0){
				suitView.colorGrid.setVisibility(View.VISIBLE);
				suitView.Colors.setVisibility(View.VISIBLE);
				// A single color is selected automatically, so no tap is needed.
				if(imageList.size()==1){ 	
					// The adapter gets 0 here, the same cell whose color is stored just below.
					// With several colors it gets -1 and nothing is stored.
					ColorImageAdapter cloAdapter1=new ColorImageAdapter(context, imageList,suitView.colorGrid,maxnum,0,metrics);
					suitView.colorGrid.setAdapter(cloAdapter1);
					itemList.get(position).setColorIndex(shown.get(0));
					itemList.get(position).setColorSelectValue(colorList.get(shown.get(0)).getValue());
				}else{
					ColorImageAdapter cloAdapter1=new ColorImageAdapter(context, imageList,suitView.colorGrid,maxnum,-1,metrics);
					suitView.colorGrid.setAdapter(cloAdapter1);
				}
		}else{
			suitView.colorGrid.setVisibility(View.GONE);
			suitView.Colors.setVisibility(View.GONE);
		}
		//构造尺码集合: the first shown color's sizes (the first color's when none is shown; none without colors)
		List<SuitCompagesBean.Product.Size> sizeList =colorList.size()!=0?colorList.get(shown.size()!=0?shown.get(0):0).getSizelist():new ArrayList<SuitCompagesBean.Product.Size>();
		List<String> sizeDetail=new ArrayList();
		getListStringSize(sizeList,sizeDetail);
		suitView.Sizes.setVisibility(View.VISIBLE);
		suitView.sizeGrid.setVisibility(View.VISIBLE);
		if(sizeDetail.size()!=0){
			// A first size of "000" hides the size header and grid. The size is stored as 均码 with
			// index 0, and the stock is recorded at once.
			if(sizeDetail.get(0).equals("000")){
				suitView.Sizes.setVisibility(View.GONE);
				suitView.sizeGrid.setVisibility(View.GONE);
				itemList.get(position).setSizeSelectValue("均码");
				itemList.get(position).setSizeIndex(0);
				sum[position]=itemList.get(position).getSums();
				showStock();
			}else if(sizeDetail.size()==1){
				// A lone size is stored for the row and selected at once, and its stock counts
				// toward the label.
				mapSize.put(position, sizeDetail);
				SizesImageAdapter sizeAdapter1=new SizesImageAdapter(context, sizeDetail, suitView.sizeGrid, maxnum,0);
				suitView.sizeGrid.setAdapter(sizeAdapter1);
				itemList.get(position).setSizeIndex(0);
				itemList.get(position).setSizeSelectValue(sizeDetail.get(0));
				sum[position]=itemList.get(position).getSums();
				showStock();
			}else{
				// Each row with sizes to tap stores them at bind time. The size click handler reads
				// this list back by row position.
				mapSize.put(position, sizeDetail);
				SizesImageAdapter sizeAdapter1=new SizesImageAdapter(context, sizeDetail, suitView.sizeGrid, maxnum,-1);
				suitView.sizeGrid.setAdapter(sizeAdapter1);
			}

		}else{
			//如果为空的话就不显示标题和尺寸
			suitView.Sizes.setVisibility(View.GONE);
			suitView.sizeGrid.setVisibility(View.GONE);
		}

		// The color taps below fill this row's own size grid.
		final GridView sizeGrid=suitView.sizeGrid;
		//获取颜色
		suitView.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int pos,
					long id) {
				// Each tap handler first hides the edit field's cursor and soft keyboard.
				edit.setCursorVisible(false);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
				//颜色集合
				final List<SuitCompagesBean.Product.Color> colorList=itemList.get(position).getColorList();
				// Rebuilt with the same empty-URL filter as at bind time, so grid positions still
				// line up with shown.
				List<String> imageList=new ArrayList<String>();
				if(colorList.size()!=0){
					for(int i=0;i<colorList.size();i++){
						if(!"".equals(colorList.get(i).getImgurl())){
							imageList.add(colorList.get(i).getImgurl());
						}
					}
				}
				// With more colors than maxnum, the last visible cell opens a dialog. For example,
				// 7 colors with maxnum 5: tapping cell 4 lists all 7.
				if(imageList.size()>maxnum&&pos==maxnum-1){
					AlertDialog.Builder ab = new AlertDialog.Builder(context);    
					View views = layoutInflater.inflate(R.layout.color_more, null);  
					final TextView back=(TextView)views.findViewById(R.id.back);
					final TextView topLabel=(TextView)views.findViewById(R.id.top_label);
					final GridView gridView=(GridView)views.findViewById(R.id.gridView);
					topLabel.setText("更多颜色");
					// The dialog grid gets room for every color and pre-marks the stored color's
					// cell.
					ColorImageAdapter cloAdapter1=new ColorImageAdapter(context, imageList,gridView,imageList.size(),shown.indexOf(itemList.get(position).getColorIndex()),metrics);
					gridView.setAdapter(cloAdapter1);
					ab.setView(views);
					final Dialog dialog = ab.create();
					dialog.show();
					//这里调用尺码
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> a, View v,
								int dialogPos, long r) {
							edit.setCursorVisible(false);
							InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
							// Every dialog cell goes back to the normal background, then the
							// tapped one is marked selected.
							for(int i=0;i<a.getChildCount();i++){
								a.getChildAt(i).setBackgroundResource(R.drawable.color_more_normal);
							}
							v.setBackgroundResource(R.drawable.color_more_selected);
							//存入所选颜色位置
							itemList.get(position).setColorIndex(shown.get(dialogPos)); 
							itemList.get(position).setSizeIndex(-1);
							itemList.get(position).setColorSelectValue(colorList.get(shown.get(dialogPos)).getValue());
							//获取尺码ID
							List<SuitCompagesBean.Product.Size> sizeList =colorList.get(shown.get(dialogPos)).getSizelist();
							List<String> sizeDetail=new ArrayList();
							getListStringSize(sizeList,sizeDetail);
							// The row's stored sizes are replaced before the size grid is rebuilt,
							// so later size taps read the new color's sizes.
							mapSize.put(position, sizeDetail);
							if(sizeDetail.size()==1){
								SizesImageAdapter sizeAdapter1=new SizesImageAdapter(context, sizeDetail, sizeGrid, maxnum,0);		
								sizeGrid.setAdapter(sizeAdapter1);
								itemList.get(position).setSizeIndex(0);
								itemList.get(position).setSizeSelectValue(sizeDetail.get(0));
								sum[position]=itemList.get(position).getSums();
								showStock();
							}else{	
								SizesImageAdapter sizeAdapter1=new SizesImageAdapter(context, sizeDetail, sizeGrid, maxnum,-1);
								sizeGrid.setAdapter(sizeAdapter1);
							}
							// The dialog closes, and the row's color grid is rebuilt with maxnum
							// cells and dialogPos passed as its selection.
							dialog.cancel();
							ColorImageAdapter cloAdapter1=new ColorImageAdapter(context, imageList,(GridView)parent,maxnum,dialogPos,metrics);
							((GridView) parent).setAdapter(cloAdapter1);
						}
					});

					//关闭界面
					back.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View arg0) {							
							dialog.cancel();
						}
					});
				}else{
			


						//获取尺码ID
						List<SuitCompagesBean.Product.Size> sizeList =colorList.get(shown.get(pos)).getSizelist();
						List<String> sizeDetail=new ArrayList();
						getListStringSize(sizeList,sizeDetail);
						mapSize.put(position, sizeDetail);
						itemList.get(position).setColorIndex(shown.get(pos)); 
						itemList.get(position).setSizeIndex(-1);
						itemList.get(position).setColorSelectValue(colorList.get(shown.get(pos)).getValue());
						// A lone size for the new color is picked at once and its stock shown.
						// Otherwise the grid waits for a tap with index -1.
						if(sizeDetail.size()==1){
							SizesImageAdapter sizeAdapter1=new SizesImageAdapter(context, sizeDetail, sizeGrid, maxnum,0);
							sizeGrid.setAdapter(sizeAdapter1);
							itemList.get(position).setSizeIndex(0);
							itemList.get(position).setSizeSelectValue(sizeDetail.get(0));
							sum[position]=itemList.get(position).getSums();
							showStock();
						}else{

							SizesImageAdapter sizeAdapter1=new SizesImageAdapter(context, sizeDetail, sizeGrid, maxnum,-1);
							sizeGrid.setAdapter(sizeAdapter1);
						}

						//去掉之前的颜色选择，并选择当前颜色
						for(int i=0;i<parent.getChildCount();i++){
							if(imageList.size()>maxnum){
								((ImageView) parent.getChildAt(maxnum-1)).setImageResource(R.drawable.morecolor);
							}else{
								parent.getChildAt(i).setBackgroundResource(R.drawable.color_more_normal);
							}
						}
						view.setBackgroundResource(R.drawable.color_more_selected);
				}
			}

		});
		//获取尺寸项
		suitView.sizeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view,int pos,
					long id) {
				edit.setCursorVisible(false);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
				//尺寸集合
				List sizeDetail=(List) mapSize.get(position);
				if(sizeDetail.size()>maxnum&&pos==maxnum-1){
					AlertDialog.Builder ab = new AlertDialog.Builder(context);    
					View views = layoutInflater.inflate(R.layout.color_more, null);  
					final TextView back=(TextView)views.findViewById(R.id.back);
					final TextView topLabel=(TextView)views.findViewById(R.id.top_label);
					final GridView gridView=(GridView)views.findViewById(R.id.gridView);
					topLabel.setText("更多尺码");
					// The dialog grid gets room for every size and the row's current size index as
					// its selection.
					SizesImageAdapter sizeAdapter1=new SizesImageAdapter(context, (List) mapSize.get(position), gridView, sizeDetail.size(),itemList.get(position).getSizeIndex());
					gridView.setAdapter(sizeAdapter1);
					ab.setView(views);
					final Dialog dialog = ab.create();
					dialog.show();
					//这里调用尺码
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> a, View v,int dialogPos, long r) {
							edit.setCursorVisible(false);
							InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
							for(int i=0;i<a.getChildCount();i++){
								a.getChildAt(i).setBackgroundResource(R.drawable.sizechoose_bg_normal);
							}
							v.setBackgroundResource(R.drawable.sizechoose_bg_selected);
							//存入所选尺寸值
							itemList.get(position).setSizeIndex(dialogPos); 
							itemList.get(position).setSizeSelectValue((String) ((List) mapSize.get(position)).get(dialogPos));
							sum[position]=itemList.get(position).getSums();
							showStock();
							dialog.cancel();
							// The row's own size grid is rebuilt with maxnum cells and the dialog
							// choice passed in.
							SizesImageAdapter sizeAdapter1=new SizesImageAdapter(context, (List) mapSize.get(position), (GridView) parent, maxnum, dialogPos);
							((GridView) parent).setAdapter(sizeAdapter1);
						}
					});

					//关闭界面
					back.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View arg0) {							
							dialog.cancel();
						}
					});
				}else{
					// With more sizes than maxnum, cell maxnum-1 is set back to the "more"
					// background on each pass, after the plain reset.
					for(int i=0;i<parent.getChildCount();i++){
						parent.getChildAt(i).setBackgroundResource(R.drawable.sizechoose_bg_normal);
						if(sizeDetail.size()>maxnum){
							// The "more" cell keeps its own background.
							parent.getChildAt(maxnum-1).setBackgroundResource(R.drawable.more);

						}
					}
					view.setBackgroundResource(R.drawable.sizechoose_bg_selected);
					//存入所选尺寸值
					itemList.get(position).setSizeIndex(pos); 
					itemList.get(position).setSizeSelectValue((String) ((List) mapSize.get(position)).get(pos));
					// The stock is recorded for this product, and the label shows the smallest.
					sum[position]=itemList.get(position).getSums();
					showStock();
				}
			}
		});
		
		// The holder is stored as the view's tag, so a recycled view can reuse it on its next
		// bind.
		item.setTag(suitView);
		return item;
	}

	/**
	 * Holder for one row's views, filled from the layout when a row is first inflated.
	 */
	public class SuitView{
		public RelativeLayout relative;
		public ImageView leftImage;
		public TextView topTitle;
		public TextView goodId;
		public TextView groupPrice;
		public TextView singlePrice;
		public GridView colorGrid;
		public GridView sizeGrid;
		public ImageView productDetailId;
		public TextView Sizes;
		public TextView Colors;
		public ImageView chimaTextView;
		public RelativeLayout showSizeDetail;
	}
	
	/**
	 * Appends each size's value to end in list order. It does not clear end, so every caller
	 * passes a fresh list.
	 */
	private void getListStringSize(List<SuitCompagesBean.Product.Size> start,List<String> end){
		for(int i=0;i<start.size();i++){
			end.add(start.get(i).getValue());
		}
	}

	/**
	 * 显示所选尺码中最少的库存. sum keeps one slot a product, so a sorted copy gives the smallest.
	 */
	private void showStock() {
		// The array is cloned because sum is indexed by row position and must keep its order. For
		// example, sum {MAX, 8, 3} sorts to {3, 8, MAX} and shows 3.
		int[] sorted = sum.clone();
		Arrays.sort(sorted);
		textSum.setText("(库存:"+sorted[0]+"件)");
	}

	/**
	 * Creates and shows a progress dialog whose message joins two string resources with a comma.
	 * It is kept in progressDialog.
	 */
	public void dialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.loadTitle)+","+context.getString(R.string.LoadContent));
		progressDialog.show();

	}
	

}
