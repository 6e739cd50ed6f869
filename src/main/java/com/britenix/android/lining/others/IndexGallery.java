/*
 * Draws a horizontal stack of topic cards in tilted 3D with Camera and Matrix, and lets the user
 * swipe through them or tap the front card. Touch moves set interval, which is the drag distance
 * divided by 4, and set direction. onDraw clamps interval and places up to four cards around
 * position, deriving each card's depth, angle, alpha and offset from interval. On release, the
 * autoLeft or autoRight flag lets the thread started in the constructor nudge interval until
 * onDraw's clamp clears the flag, and the next ACTION_DOWN commits the new position. setDm and
 * setList must be called before drawing.
 */
package com.britenix.android.lining.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.britenix.android.lining.ClothesListForGridViewActivity;
import com.britenix.android.lining.ClothesListForListViewActivity;
import com.britenix.android.lining.NewsActivity;
import com.britenix.android.lining.R;
import com.britenix.android.lining.SecKillActivity;
import com.britenix.android.lining.handler.IndexItemBean;
import com.britenix.android.lining.handler.IndexTopicBean;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;

/**
 * 首页翻页效果
 **/
public class IndexGallery extends View {

	/**
	 * onDraw reads scaledDensity from this without a null check, so setDm must run before the
	 * first draw; the value scales x offsets and text sizes.
	 */
	private DisplayMetrics dm;

	/**
	 * Cards in stack order; each bean supplies the bmp, title, sub and type fields read by onDraw
	 * and onTouchEvent.
	 */
	private ArrayList<IndexTopicBean> list;
	
	/**
	 * Holds a fresh copy of the tapped topic's itemList, passed as a serializable extra.
	 */
	private ArrayList<IndexItemBean> listZT;
	private ArrayList<IndexItemBean> listPRO;
	private ArrayList<IndexItemBean> listMV;
	private ArrayList<IndexItemBean> listNEW;

	/**
	 * Both are rebuilt for every card on every draw, so no transform carries over between cards.
	 */
	private Matrix m;
	private Camera camera;
	/**
	 * ACTION_MOVE sets this to 1 only when dragging right and position is not 0.
	 */
	private int direction; // 0左 : 1 右

	private float originalRotate = -15;// 原始旋转角度

	/**
	 * This is the full swipe in interval units, which equals 220 px of drag because interval is
	 * the drag divided by 4; half of it (27.5) is the commit threshold in ACTION_UP.
	 */
	private float maxInterval = 55; // 偏移值

	private int originalBmpWidth = 276; // 原图片宽度
	private int originalBmpHeight = 354; // 原图片高度

	/**
	 * X of the last ACTION_DOWN; MOVE and UP measure the drag from it.
	 */
	private float x;
	private float y;

	/**
	 * Index of the front card; only ACTION_DOWN changes it, once a swipe was released past
	 * halfway.
	 */
	private int position = 0; // 当前

	/**
	 * Index whose title and sub are drawn; ACTION_UP updates it before position is committed.
	 */
	private int location = 0; // 标题记录

	/**
	 * Recomputed on each draw to centre the bitmaps vertically.
	 */
	public int top = 55;
	private int left = -5;
	/**
	 * Base z push added to every card's camera transform.
	 */
	private int reduce = 50;

	/**
	 * Alpha levels (0 to 255) for the back, middle and front stack slots.
	 */
	private int originalAlpha4 = 40;
	private int originalAlpha3 = 125;
	private int originalAlpha2 = 150;
	private int originalAlpha1 = 255;

	private Thread thread;
	/**
	 * Signed swipe progress, written by touch handling and by the autoMove thread. It is positive
	 * when the finger moved left.
	 */
	private float interval;

	/**
	 * Slide offset stepped by autoAnimation and read by DrawAnimation.
	 */
	private float f_x = -200;
	private boolean isAuto = true; // 是否开始自动轮询

	private int which;

	/**
	 * Polled by the autoMove thread; onDraw clears them when interval reaches a clamp bound.
	 */
	private boolean autoLeft;
	private boolean autoRight;

	/**
	 * Set when onDraw clamps interval at the forward or backward full swipe; together with isPass
	 * they allow ACTION_DOWN to move position.
	 */
	private boolean isFirst;
	private boolean isFirst2;

	/**
	 * Set on a release past halfway and consumed by the next ACTION_DOWN.
	 */
	private boolean isPass;

	private Context context;

	/**
	 * The autoMove thread starts here, so it polls the flags before any list is set.
	 */
	public IndexGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		adb = new AlertDialog.Builder(context);
		autoMove();
	};

	public void setDm(DisplayMetrics dm) {
		this.dm = dm;
	}

	/**
	 * Moves f_x up by 10 every 20 ms from -200. Once f_x passes left, it restarts and which steps
	 * down, never below 2, where f_x is held at 0. Runs while isAuto is true.
	 */
	private void autoAnimation() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isAuto) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					f_x = f_x + 10;
					if (f_x > left) {
						f_x = -200;
						which--;
						if (which < 2) {
							which = 2;
						}
					}
					if (which == 2) {
						f_x = 0;
					}
					// Only the handler touches the view, so invalidate runs on the thread that
					// owns it.
					handler.sendMessage(handler.obtainMessage(1));
				}
			}
		});
		thread.start();
	}

	/**
	 * Receives redraw requests from the worker threads; the message's what value is not inspected.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			IndexGallery.this.invalidate();
		};
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		float s = dm.scaledDensity;
		if (list != null) {

			// Every card is laid out using the first card's bitmap size.
			originalBmpWidth = list.get(0).bmp.getWidth();
			originalBmpHeight = list.get(0).bmp.getHeight();
			top = (canvas.getHeight() - originalBmpHeight) / 2;

			// Forward swipe, with interval in 0 to maxInterval: the front card turns and slides
			// left while the three cards behind each advance one slot.
			if (direction == 0) {
				// Reaching the full swipe sets isFirst so the next touch commits. Outside the last
				// card, hitting either bound stops the auto motion.
				if (interval > maxInterval) {
					interval = maxInterval;
					isFirst = true;
					if (position != list.size() - 1) {
						autoRight = false;
						autoLeft = false;
					}
				} else if (interval < 0) {
					interval = 0;
					autoRight = false;
					autoLeft = false;
				}
				// Fourth card: for interval 0 to 20 it fades in with alpha equal to interval and z
				// = 50 + 160 − interval (e.g. interval 10 gives z 200). After that it sits at z
				// 170 with alpha 125.
				if (position + 3 <= list.size() - 1) {
					camera = new Camera();
					m = canvas.getMatrix();
					camera.save();
					camera.rotateY(originalRotate);
					camera.translate(0, 0, reduce);
					if (interval <= 20) {
						camera.translate(0, 0, 160 - interval);
					} else {
						camera.translate(0, 0, 120);
					}
					// The pre- and post-translate move the pivot of the Y rotation to the bitmap
					// centre instead of its top-left corner.
					camera.getMatrix(m);
					m.preTranslate(-originalBmpWidth / 2, -originalBmpHeight / 2);
					m.postTranslate(originalBmpWidth / 2, originalBmpHeight / 2);
					camera.restore();
					canvas.save();
					canvas.setMatrix(m);
					if (interval <= 20) {
						mPaint.setAlpha((int) interval);
						canvas.drawBitmap(list.get(position + 3).bmp, (left * s + 70 - interval
								/ 2.6f) * s, top, mPaint);
					} else if (interval > 20) {
						mPaint.setAlpha(originalAlpha3);
						canvas.drawBitmap(list.get(position + 3).bmp, (left + 40) * s, top, mPaint);
					}
					canvas.restore();
				}
				// Third card: for interval 0 to 40, z drops from 170 to 130 and alpha rises from
				// 125 to 165. Beyond 40 it sits at z 90 with alpha 150.
				if (position + 2 <= list.size() - 1) {

					camera = new Camera();
					m = canvas.getMatrix();
					camera.save();
					camera.rotateY(originalRotate);
					camera.translate(0, 0, reduce);
					if (interval <= 40) {
						camera.translate(0, 0, 120 - interval);
					} else {
						camera.translate(0, 0, 40);
					}
					camera.getMatrix(m);
					m.preTranslate(-originalBmpWidth / 2, -originalBmpHeight / 2);
					m.postTranslate(originalBmpWidth / 2, originalBmpHeight / 2);
					camera.restore();
					canvas.save();
					canvas.setMatrix(m);
					if (interval <= 40) {
						mPaint.setAlpha(originalAlpha3 + (int) interval);
						canvas.drawBitmap(list.get(position + 2).bmp,
								(left + 37 - interval / 2.6f) * s, top, mPaint);
					} else if (interval > 40) {
						mPaint.setAlpha(originalAlpha2);
						canvas.drawBitmap(list.get(position + 2).bmp, (left + 20) * s, top, mPaint);
					}
					canvas.restore();
				}
				// Second card: for interval 0 to 40, z drops from 120 to 80 and alpha rises from
				// 150 to 254. Beyond 40 it reaches the front slot at z 50 with alpha 255.
				if (position + 1 <= list.size() - 1) {

					camera = new Camera();
					m = canvas.getMatrix();
					camera.save();
					camera.rotateY(originalRotate);
					camera.translate(0, 0, reduce);
					if (interval <= 40) {
						camera.translate(0, 0, 70 - interval);
					} else {
						camera.translate(0, 0, 0);
					}
					camera.getMatrix(m);
					m.preTranslate(-originalBmpWidth / 2, -originalBmpHeight / 2);
					m.postTranslate(originalBmpWidth / 2, originalBmpHeight / 2);
					camera.restore();
					canvas.save();
					canvas.setMatrix(m);
					if (interval <= 40) {
						mPaint.setAlpha(originalAlpha2 + (int) (2.6f * interval));
						canvas.drawBitmap(list.get(position + 1).bmp,
								(left + 20 - interval / 2.6f) * s, top, mPaint);
					} else if (interval > 40) {
						mPaint.setAlpha(originalAlpha1);
						canvas.drawBitmap(list.get(position + 1).bmp, left * s, top, mPaint);
					}
					canvas.restore();

				}

				// Front card: its angle grows from −15 by interval (40° at interval 55), and it
				// moves back by interval and left by 2.1·interval·s plus interval·s.
				camera = new Camera();
				m = canvas.getMatrix();
				camera.save();
				camera.rotateY(originalRotate + interval);
				camera.translate(0, 0, reduce);
				camera.translate(0, 0, interval);
				camera.getMatrix(m);
				m.preTranslate(-originalBmpWidth / 2, -originalBmpHeight / 2);
				m.postTranslate(originalBmpWidth / 2 - 2.1f * interval * s, originalBmpHeight / 2);
				camera.restore();

				canvas.save();
				canvas.setMatrix(m);
				mPaint.setAlpha(originalAlpha1);
				canvas.drawBitmap(list.get(position).bmp, (left - interval) * s, top, mPaint);
				canvas.restore();

				// The previous card is drawn far to the left only while interval is between 0 and
				// 10.
				if (position - 1 >= 0 && interval >= 0 && interval <= 10) {
					camera = new Camera();
					m = canvas.getMatrix();
					camera.save();
					camera.translate(0, 0, reduce);
					camera.translate(0, 0, interval + 70);
					camera.getMatrix(m);
					m.preTranslate(-originalBmpWidth / 2, -originalBmpHeight / 2);
					m.postTranslate(originalBmpWidth / 2 - 2.1f * interval * s, originalBmpHeight / 2);
					camera.restore();

					canvas.save();
					canvas.setMatrix(m);
					canvas.drawBitmap(list.get(position - 1).bmp, (left - 5 * maxInterval - interval)
							* s, top, mPaint);
					canvas.restore();
				}
			} else if (direction == 1) {

				// Backward swipe, with interval in −maxInterval to 0; below, k = −interval −
				// maxInterval runs from −55 to 0. Reaching −maxInterval sets isFirst2.
				if (-interval > maxInterval) {
					interval = -maxInterval;
					autoRight = false;
					autoLeft = false;
					isFirst2 = true;
				} else if (-interval < 0) {
					interval = 0;
					autoRight = false;
					autoLeft = false;
				}

				// Next card moves back one slot: z is 90 until −interval reaches 15, then 50 + k +
				// 110 (160 at k = 0). Alpha falls from 150 at k = −55 to 125 at k = 0.
				if (position + 1 <= list.size() - 1) {

					camera = new Camera();
					m = canvas.getMatrix();
					camera.save();
					camera.rotateY(originalRotate);
					camera.translate(0, 0, reduce);
					if (maxInterval - 40 <= -interval) {
						camera.translate(0, 0, -interval - maxInterval + 110);
					} else {
						camera.translate(0, 0, 40);
					}

					camera.getMatrix(m);
					m.preTranslate(-originalBmpWidth / 2, -originalBmpHeight / 2);
					m.postTranslate(originalBmpWidth / 2, originalBmpHeight / 2);
					camera.restore();
					canvas.save();
					canvas.setMatrix(m);
					mPaint.setAlpha(originalAlpha2 - (int) (0.45f * (-interval - maxInterval) + 25));
					canvas.drawBitmap(list.get(position + 1).bmp, (left + (-interval - maxInterval
							+ 70 + 70) / 4.0f) * s, top, mPaint);
					canvas.restore();
				}

				// Current card retreats: z = 50 + 1.27k + 70 goes from about 50 to 120, and alpha
				// goes from 255 (k = −55) to 150 (k = 0).
				if (position <= list.size() - 1) {
					camera = new Camera();
					m = canvas.getMatrix();
					camera.save();
					camera.rotateY(originalRotate);
					camera.translate(0, 0, reduce);
					camera.translate(0, 0, 1.27f * (-interval - maxInterval) + 70);
					camera.getMatrix(m);
					m.preTranslate(-originalBmpWidth / 2, -originalBmpHeight / 2);
					m.postTranslate(originalBmpWidth / 2, originalBmpHeight / 2);
					camera.restore();
					canvas.save();
					canvas.setMatrix(m);
					mPaint.setAlpha(originalAlpha1 - (int) (1.9f * (-interval - maxInterval) + 105));
					canvas.drawBitmap(list.get(position).bmp, (left + (-interval - maxInterval + 70)
							/ (4.0f)) * s, top, mPaint);
					canvas.restore();
				}

				// Previous card comes forward: its angle runs from 40° at interval 0 to −15° at
				// interval −55, and its z runs from 110 to 55.
				if (position - 1 >= 0) {

					camera = new Camera();
					m = canvas.getMatrix();
					camera.save();
					camera.rotateY(originalRotate + interval + maxInterval);
					camera.translate(0, 0, interval + 60);
					camera.translate(0, 0, reduce);
					camera.getMatrix(m);
					m.preTranslate(-originalBmpWidth / 2, -originalBmpHeight / 2);
					m.postTranslate(originalBmpWidth / 2 - (2 * maxInterval + 2 * interval) * s,
							originalBmpHeight / 2);
					camera.restore();

					canvas.save();
					canvas.setMatrix(m);
					mPaint.setAlpha(originalAlpha1);
					canvas.drawBitmap(list.get(position - 1).bmp, (left - 1 * maxInterval - interval) * s,
							top, mPaint);
					canvas.restore();
				}
				// The card two back appears only in the last 10 units of the swipe (−interval >
				// 45).
				if (position - 2 >= 0 && -interval > maxInterval - 10) {
					camera = new Camera();
					m = canvas.getMatrix();
					camera.save();
					camera.translate(0, 0, -(maxInterval + interval) + 50);
					camera.translate(0, 0, reduce);
					camera.getMatrix(m);
					m.preTranslate(-originalBmpWidth / 2, -originalBmpHeight / 2);
					m.postTranslate(originalBmpWidth / 2 - 2.1f * interval * s, originalBmpHeight / 2);
					camera.restore();

					canvas.save();
					canvas.setMatrix(m);
					canvas.drawBitmap(list.get(position - 2).bmp, (left - interval - 3.5f * maxInterval) * s
							- originalBmpWidth, top, mPaint);
					canvas.restore();
				}
			}
		}

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFakeBoldText(true);
		p.setTextSize(25 * dm.scaledDensity);
		p.setARGB(255, 255, 0, 0);

		// The text follows location, not position, so the label switches on release before the
		// stack commits.
		if (list != null && list.get(location) != null) {
			String title = list.get(location).title;
			// Titles of 13 or more characters are cut to 12 and given "..".
			if (title.length() >= 13) {
				title = title.substring(0, 12) + "..";
				canvas.drawText(title, 5.38f * dm.scaledDensity, canvas.getHeight() * 0.7f, p);
			} else {
				canvas.drawText(title, 5.38f * dm.scaledDensity, canvas.getHeight() * 0.7f, p);
			}

			Paint p1 = new Paint();
			p1.setAntiAlias(true);
			p1.setFakeBoldText(false);
			p1.setTextSize(18 * dm.scaledDensity);
			p1.setARGB(255, 0, 0, 0);
			// The subtitle sits 26 scaled px plus 4 below the title baseline.
			canvas.drawText(list.get(location).sub, 5.41f * dm.scaledDensity, canvas.getHeight()
					* 0.7f + 26 * dm.scaledDensity + 4, p1);
		}
	}

	/**
	 * Draws which-1 at rest and which-2 sliding in at left + f_x. While which is 0 only the first
	 * card is drawn, 20 px further left.
	 */
	private void DrawAnimation(Canvas canvas, Paint mPaint) {
		if (list != null) {
			if (which - 1 >= 0) {
				canvas.drawBitmap(list.get(which - 1).bmp, left, top, mPaint);
				if (which - 2 >= 0) {
					canvas.drawBitmap(list.get(which - 2).bmp, left + f_x, top, mPaint);
				}
			} else {
				canvas.drawBitmap(list.get(0).bmp, left - 20, top, mPaint);
			}
		}
	}

	public ArrayList<IndexTopicBean> getList() {
		return list;
	}

	/**
	 * list must be non-null, and which starts at its size.
	 */
	public void setList(ArrayList<IndexTopicBean> list) {
		which = list.size();
		this.list = list;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// With no cards, events are consumed and ignored.
		if (list == null || list.size() <= 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 过渡顺滑些
			x = event.getX();
			// The page change from the previous swipe is committed here, one step in the swipe's
			// direction, and only when both isPass and the matching isFirst flag are set.
			if (direction == 0) {
				if (position < list.size() - 1) {
					if (isFirst) {
						if (isPass) {
							isPass = false;
							position += 1;
						}
					}
				}
			} else if (direction == 1) {

				if (position > 0) {
					if (isPass) {
						if (isFirst2) {
							isPass = false;
							position -= 1;
						}
					}
				}

			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a finger moving 100 px left gives interval 25 and direction 0. Dragging
			// right on the first card keeps direction 0, where onDraw clamps the negative interval
			// to 0.
			interval = (x - event.getX()) / 4.0f;
			if (interval > 0) {
				direction = 0;
			} else {
				if (position != 0) {
					direction = 1;
				} else {
					direction = 0;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A forward release at 27.5 or more sets autoLeft, which carries interval to
			// maxInterval, and moves location ahead. A smaller release springs back with
			// autoRight. On the last card the swipe always springs back.
			interval = (x - event.getX()) / 4.0f;
			if (direction == 0) {
				if (position != list.size() - 1) {
					if (interval >= maxInterval / 2) {
						autoLeft = true;
						isPass = true;
						location = position + 1;
					} else if (interval < maxInterval / 2) {
						autoRight = true;
					}
				} else {
					autoRight = true;
				}

			} else if (direction == 1) {
				// Mirrors the forward case; location is held at 0 or above.
				if (-interval >= maxInterval / 2) {
					autoRight = true;
					isPass = true;
					location = position - 1;
					if (location < 0) {
						location = 0;
					}
				} else if (-interval < maxInterval / 2) {
					autoLeft = true;
				}
			}

			// A drag of 5 units (20 px) or less counts as a tap on the front card, checked after
			// the swipe flags are set.
			if (Math.abs(interval) >= 0 && Math.abs(interval) <= 5) {
				// The context is cast to Activity here and for each launch, so the view must live
				// in an Activity.
				if (Tools.isAccessNetwork((Activity) context)) {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					// The card type picks the target screen and its extras; a type matching none
					// of the four cases does nothing. Every launch uses request code 0.
					if (list.get(position).type.equals("producttopic")) {
						intent.setClass(context, ClothesListForGridViewActivity.class);
						listZT = new ArrayList<IndexItemBean>();
						listZT.addAll(list.get(position).itemList);
						mBundle.putString("style", "zt");
						mBundle.putSerializable("list", listZT);
						mBundle.putString("title", list.get(position).title);
						mBundle.putString("type", "index");
						intent.putExtras(mBundle);
						((Activity) context).startActivityForResult(intent, 0);
					} else if (list.get(position).type.equals("productlist")) {
						intent.setClass(context, ClothesListForListViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", "categorie");
						bundle.putString("back", "首页");
						bundle.putString("label", list.get(position).title);
						bundle.putString("api", list.get(position).api);
						bundle.putString("url", list.get(position).url);
						bundle.putString("cateid", list.get(position).cateid);
						intent.putExtras(bundle);
						((Activity) context).startActivityForResult(intent, 0);
					} else if (list.get(position).type.equals("seckill")) {
						Bundle bundle = new Bundle();
						bundle.putString("killid", list.get(position).killId);
						intent.putExtras(bundle);
						intent.setClass(context, SecKillActivity.class);
						((Activity) context).startActivityForResult(intent, 0);
					}else if (list.get(position).type.equals("news")) {
						intent.setClass(context, NewsActivity.class);
						mBundle.putString("newstitle", list.get(position).getNewsTitle());
						mBundle.putString("publish_date", list.get(position).getPublish_date());
						mBundle.putString("content", list.get(position).getContent());
						Log.e(" list.get(position).getContent()",  list.get(position).getContent());
						intent.putExtras(mBundle);
						((Activity) context).startActivityForResult(intent, 0);
					}

				} else {
					alertDialog(context.getString(R.string.errorTitle), context.getString(R.string.nonetwork));
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The loop has no exit condition. Every 10 ms it moves interval by 0.5 toward the set flag, so
	 * a release at 30 reaches 55 after 50 ticks (about 0.5 s).
	 */
	private void autoMove() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (autoLeft) {
						interval += 0.5f;
						handler.sendMessage(handler.obtainMessage(1));
					} else if (autoRight) {
						interval -= 0.5f;
						handler.sendMessage(handler.obtainMessage(1));
					}

				}
			}
		});
		thread.start();
	}

	/**
	 * One builder is reused; each alertDialog call overwrites its title and message and shows a
	 * new dialog.
	 */
	AlertDialog.Builder adb;

	private void alertDialog(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", null);
		adb.show();
	}
}
