/*
 * Shows a list of products or suit groups as an image grid, with a bottom toolbar for moving to
 * the other screens. onResume reads the title, style, type and list from the launching intent,
 * sets status (1 for "group", 0 otherwise) and builds a fresh ImageAdapter over that list. Grid
 * clicks open a detail screen for the tapped item, and the top list button hands the same data to
 * the list-view version of this screen. Child screens started with request code 0 that return
 * result 1111 make this screen also return 1111 and finish, so that result passes back up the
 * chain.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.handler.IndexItemBean;
import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.tools.Tools;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ClothesListForGridViewActivity extends Activity implements View.OnClickListener{
	private TextView back = null;
	private TextView label = null;

	private LinearLayout optionLayout = null;
	
	private DisplayMetrics dm = null;
	
	private ImageView index, classify, search, shop_car, more, shopcar_num;
	
	private GridView gridView = null;
	private ImageAdapter imageAdapter = null;
	private ImageView suitList;
	/**
	 * Stays -1 until onResume finds extras; both the adapter's layout choice and the click target
	 * depend on it.
	 */
	public int status = -1;//status = 0 for ItemGroup 1 for SuitGroup
	private String type;
	private String title;
	private String style;
	/**
	 * Set in onResume just before the adapter is built, so getCount and getView always see the
	 * list that onResume assigned.
	 */
	private ArrayList<IndexItemBean> listFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.clotheslist_for_gridview);
		
		dm = new DisplayMetrics();
		// Screen metrics are read once here and later passed to Tools.drawShopCarNum from onStart
		// and onRestart, which run after onCreate.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		initPages();
	}
	
	/**
	 * init zones
	 */
	private void initPages(){
		initToolBar();
		
		back = (TextView)findViewById(R.id.back);
		suitList = (ImageView) findViewById(R.id.suit_top_list);
		suitList.setOnClickListener(this);
		label = (TextView)findViewById(R.id.top_label);
				
		optionLayout = (LinearLayout)findViewById(R.id.layout2);
		
		gridView = (GridView)findViewById(R.id.grid);		

		back.setOnClickListener(this);
		
		// The option bar is always hidden on this screen.
		optionLayout.setVisibility(View.GONE);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid's tag remembers the last clicked cell, so its background can be reset
				// before the new cell is highlighted; on the first click the tag is null and
				// nothing is reset.
				if(((GridView)parent).getTag() != null){
					((View)((GridView)parent).getTag()).setBackgroundResource(R.anim.shape_rectangle_updownl);

				}
				((GridView)parent).setTag(view);
				view.setBackgroundColor(Color.LTGRAY);
				Bundle bundle;	
				
				// Suit groups open Suit_Activity by groupid; any other status opens
				// ProductDetailActivity by productcode and image URL. Both use request code 0 so
				// onActivityResult can react to result 1111.
				if(status == 1){
					
					bundle= new Bundle();
					bundle.putString("groupid", listFrom.get(position).groupid);	
					bundle.putString("productDetailBack", "1");	
					Intent intent = new Intent();
					intent.setClass(ClothesListForGridViewActivity.this, Suit_Activity.class);
					intent.putExtras(bundle);			
					startActivityForResult(intent, 0);
					// The result is set before this screen finishes, so result 1111 is already in
					// place if something later closes it.
					setResult(1111);
					
				}else{
					
					bundle= new Bundle();
					bundle.putString("productcode", listFrom.get(position).productcode);
					bundle.putString("imgurl", listFrom.get(position).image);
					bundle.putString("productDetailBack", "1");	

					Intent intent = new Intent();
					intent.setClass(ClothesListForGridViewActivity.this, ProductDetailActivity.class);
					intent.putExtras(bundle);

					startActivityForResult(intent, 0);
				}
				
			}
		});		
		
		
	}
	
	private void initToolBar(){
		index = (ImageView)findViewById(R.id.index);
		classify = (ImageView)findViewById(R.id.classify);
		search = (ImageView)findViewById(R.id.search);
		shop_car = (ImageView)findViewById(R.id.shopcar);
		more = (ImageView)findViewById(R.id.more);
		shopcar_num = (ImageView)findViewById(R.id.shopcar_num);
		
		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setOnClickListener(this);
		
		// The home icon starts out selected on this screen.
		index.setImageResource(R.drawable.home_menu_home_selected);
	}

	@Override
	public void onClick(View v) {
		// Each toolbar button marks its own icon selected and the home icon normal, opens its
		// target screen, sets result 1111 and finishes. The back button only finishes, without
		// setting that result.
		if(v.getId() == R.id.index){
			index.setImageResource(R.drawable.home_menu_home_selected);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);    
			// setFlags replaces the whole flag set, so only FLAG_ACTIVITY_CLEAR_TOP is in effect
			// when the intent starts.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(ClothesListForGridViewActivity.this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		}else{
			if(v.getId() == R.id.classify){
				classify.setImageResource(R.drawable.home_menu_class_selected);
				index.setImageResource(R.drawable.home_menu_home_normal);
				Intent intent = new Intent();
				intent.setClass(ClothesListForGridViewActivity.this, CategoriesActivity.class);
				startActivityForResult(intent, 0);
				setResult(1111);
				finish();
			}else{
				if(v.getId() == R.id.search){
					search.setImageResource(R.drawable.home_menu_search_selected);
					index.setImageResource(R.drawable.home_menu_home_normal);
					Intent intent = new Intent();
					intent.setClass(ClothesListForGridViewActivity.this, ClothesSearchActivity.class);
					startActivityForResult(intent, 0);
					setResult(1111);
					finish();
				}else{
					if(v.getId() == R.id.shopcar){
						shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
						index.setImageResource(R.drawable.home_menu_home_normal);
						Intent intent = new Intent();
						intent.setClass(ClothesListForGridViewActivity.this, ShopCarActivity.class);
						startActivityForResult(intent, 0);
						setResult(1111);
						finish();
					}else{
						if(v.getId() == R.id.more){
							more.setImageResource(R.drawable.home_menu_more_selected);
							index.setImageResource(R.drawable.home_menu_home_normal);
							Intent intent = new Intent();
							intent.setClass(ClothesListForGridViewActivity.this, MoreActivity.class);
							startActivityForResult(intent, 0);
							setResult(1111);
							finish();
						}else{
							if(v.getId() == R.id.back){
								finish();
							}else{
								if(v.getId() == R.id.suit_top_list){
									Intent intent = new Intent();
									Bundle mBundle= new Bundle();
									// The type is rebuilt from status: 0 gives "index" and 1 gives
									// "group". While status is still -1, no type is put in the
									// bundle.
									if( status==0)
										mBundle.putString("type", "index");
									else if(status == 1)
										mBundle.putString("type", "group");
									mBundle.putString("style", style);
									mBundle.putString("title", title);
									// The list view screen receives the same list, style and
									// title, and this screen finishes so the two do not stack.
									mBundle.putSerializable("list", listFrom);
									
									intent.putExtras(mBundle);
									intent.setClass(ClothesListForGridViewActivity.this, ClothesListForListViewActivity.class);
									startActivity(intent);
									finish();
								}
							}
						}
					}
				}
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from screens started here with request code 0 are handled. Result 1111 is
		// copied back and this screen closes, which unwinds the chain of screens that follow the
		// same rule.
		if(requestCode ==0){				
			if(resultCode==1111){
				this.setResult(1111);
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The cart badge is redrawn when the user returns, since the cart may have changed on
		// another screen.
		Tools.drawShopCarNum(this,dm, shopcar_num);
	}
	
	@Override 
	protected void onResume() {
	    super.onResume();
	    // The extras are read again on every resume, so a new adapter, with its own
	    // AsyncImageLoader, replaces the old one each time.
	    Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			title = bundle.getString("title");
			style = bundle.getString("style");
			type = bundle.getString("type");
			// Any type other than "group", null included, counts as the index case. Only that case
			// writes the title into the top label.
			if("group".equals(type)){//group
				status = 1;
			}else{//index
				status = 0;
				label.setText(title);
			}
			listFrom = (ArrayList<IndexItemBean>)bundle.getSerializable("list");
			back.setText("首页");
			imageAdapter = new ImageAdapter(ClothesListForGridViewActivity.this);
			gridView.setAdapter(imageAdapter);
		}
	    MobclickAgent.onResume(this);
	}
	
	@Override 
	protected void onStart() {
		super.onStart();
		// The cart badge is also drawn here, because onRestart does not run on the first start.
		Tools.drawShopCarNum(this,dm, shopcar_num);		
	}
	

	public class ImageAdapter extends BaseAdapter {
		private Activity context = null;
		private LayoutInflater inflater = null;
		/**
		 * Each adapter owns one loader, so rebuilding the adapter in onResume also replaces the
		 * loader.
		 */
		private AsyncImageLoader asyncImageLoader;
		private   NumberFormat  format;
		
		public ImageAdapter(Context c) {
			context = (Activity) c;
			inflater = context.getLayoutInflater();
			asyncImageLoader = new AsyncImageLoader();
			format = NumberFormat.getNumberInstance();  
			// at least one integer digit
			format.setMinimumIntegerDigits(1); 
			// at most two fraction digits
			format.setMaximumFractionDigits(2); 
		}

		/**
		 * Counts the list directly, so the grid shows one cell per list entry.
		 */
		public int getCount() {
			return listFrom.size();
		}

		/**
		 * Returns the position itself rather than the bean; callers look up listFrom by position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Index items and suit groups share one cell layout but fill it from different fields.
			// Index items use bigimage, title and price, while suit groups use image, name, amount
			// and a fixed price label.
			if(status == 0){
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.gridview_item, parent,
							false);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.image);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.priceLabel1 = (TextView) convertView.findViewById(R.id.pricelabel);
					holder.priceLabel2 = (TextView) convertView.findViewById(R.id.pricelabel2);
					holder.price = (TextView) convertView.findViewById(R.id.price);
					holder.marketPrice_layout = (LinearLayout)findViewById(R.id.market_price_layout);
					holder.marketPriceLabel1 =  (TextView) convertView.findViewById(R.id.market_pricelabel);
					holder.marketPriceLabel2 =  (TextView) convertView.findViewById(R.id.market_pricelabel2);
					holder.marketPrice = (TextView) convertView.findViewById(R.id.market_price);
					
					
				}else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Recycled cells keep the line visibility set for their earlier position, so both
				// parities are set every time. For example, position 3 hides the horizontal line
				// and position 4 shows it.
				if (position % 2 == 1){
					convertView.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
				} else if (position % 2 == 0  ){
					convertView.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
				}
				IndexItemBean entity = listFrom.get(position);
				
				String uri = entity.bigimage;
				 final ImageView imageView = holder.image;
				 // The cell's image view is tagged with its URL. The callback below finds the view
				 // by that tag, so a late image only lands in a cell still showing that URL. If
				 // the cell has been reused for another URL, the lookup finds nothing and the
				 // image is dropped.
				 imageView.setTag(uri);				
				 Drawable cachedImage = asyncImageLoader.loadDrawable(uri, new AsyncImageLoader.ImageCallback() {
					 public void imageLoaded(Drawable imageDrawable, String imageUrl,String type) {
						 ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);					
						 if (imageViewByTag != null) {
							 imageViewByTag.setImageDrawable(imageDrawable);
				         }				              
					 }
				 }, null);
				 // A non-null result is shown at once; otherwise the cell is cleared and the image is
				 // set later by the callback.
				 holder.image.setImageDrawable(cachedImage);
				 
				 holder.title.setText(entity.title);
				 holder.marketPrice.setText(entity.market_price);
				 // Paints the market price with strike-through so it reads as the crossed-out
				 // price next to the current price.
				 holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				 holder.price.setText(entity.price);
				 
				 
				// The holder is stored on the cell so the next reuse of this view can skip the
				// findViewById lookups.
				convertView.setTag(holder);
			}else if(status == 1){
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.gridview_item, parent,
							false);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.image);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.priceLabel1 = (TextView) convertView.findViewById(R.id.pricelabel);
					holder.priceLabel2 = (TextView) convertView.findViewById(R.id.pricelabel2);
					holder.price = (TextView) convertView.findViewById(R.id.price);
					holder.marketPrice_layout = (LinearLayout)findViewById(R.id.market_price_layout);
					holder.marketPrice = (TextView) convertView.findViewById(R.id.market_price);
					
				}else {
					holder = (ViewHolder) convertView.getTag();
				}
				// In the suit group case the vertical line is always shown, and only the
				// horizontal line alternates by position.
				if (position % 2 == 1){
					convertView.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
					convertView.findViewById(R.id.vertical_line).setVisibility(View.VISIBLE);
				} else if (position % 2 == 0  ){
					convertView.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.vertical_line).setVisibility(View.VISIBLE);
				}
				IndexItemBean entity = listFrom.get(position);
				
				String uri = entity.image;
				final ImageView imageView = holder.image;
				 imageView.setTag(uri);				
				 Drawable cachedImage = asyncImageLoader.loadDrawable(uri, new AsyncImageLoader.ImageCallback() {
					 public void imageLoaded(Drawable imageDrawable, String imageUrl,String type) {
						 ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);					
						 if (imageViewByTag != null) {
							 imageViewByTag.setImageDrawable(imageDrawable);
				         }
				              
					 }
				 }, null);
				 // As in the index case, a cached drawable shows at once; otherwise the cell is
				 // cleared until the callback sets the image.
				 holder.image.setImageDrawable(cachedImage);
					 
				 // The first price label is overwritten on every bind, because a recycled cell may
				 // have been bound before.
				 holder.priceLabel1.setText("套餐价:");
				 holder.marketPrice.setText(entity.market_price);
				 holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				 
				 holder.title.setText(entity.name);
				 
				 // For suit groups the amount field fills the current price slot.
				 holder.price.setText(entity.amount);	 				 
				 
				convertView.setTag(holder);
			}
			return convertView;
		}

		/**
		 * Caches the child views of one grid cell. In the suit group case the two market price
		 * label fields are left unset.
		 */
		class ViewHolder {
			LinearLayout marketPrice_layout;
			TextView priceLabel1;
			TextView priceLabel2;
			TextView price;
			TextView marketPriceLabel1 ;
			TextView marketPriceLabel2 ;
			TextView marketPrice ;
			ImageView image;
			TextView title;
		}
	}	
	
	
}
