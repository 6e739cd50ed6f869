/*
 * Holds a suit's products and pictures as plain lists, which the parser sets and the screens read.
 * Each Product carries its colours, each colour carries its sizes, and the product also holds the
 * user's chosen colour and size positions. getSums, getSelectSum and getSelectCode all go through
 * getSelectSize, which turns those two positions into one Size and yields null whenever they point
 * at nothing. Stock arrives as text and is parsed only when it is asked for.
 */
package com.britenix.android.lining.handler;

import java.util.ArrayList;

/**
 * 套装信息: the products of a suit and its pictures, filled by SuitCompagesHandler.
 */
public class SuitCompagesBean {
	/**
	 * Both lists stay null until they are set, and the getters return the stored lists themselves.
	 */
	private ArrayList<Product> product;
	private ArrayList<Images> imageList;

	public ArrayList<Product> getProduct() {
		return product;
	}

	public void setProduct(ArrayList<Product> product) {
		this.product = product;
	}

	public ArrayList<Images> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<Images> imageList) {
		this.imageList = imageList;
	}

	/**
	 * 套装 (the "group" element): id, sale period, suit price and name.
	 */
	public static class Fits {
		/**
		 * These fields are set from the group element's attributes; only price and title have
		 * getters.
		 */
		private String fitid;
		private String startTime;
		private String endTime;
		private String price;
		private String title;

		public void setFitid(String fitid) {
			this.fitid = fitid;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * 套装图片
	 */
	public static class Images {
		/**
		 * The big and small picture URLs of one suit picture; note has only a setter.
		 */
		private String bigimageurl;
		private String smallimageurl;
		private String note;

		public String getBigimageurl() {
			return bigimageurl;
		}

		public void setBigimageurl(String bigimageurl) {
			this.bigimageurl = bigimageurl;
		}

		public String getSmallimageurl() {
			return smallimageurl;
		}

		public void setSmallimageurl(String smallimageurl) {
			this.smallimageurl = smallimageurl;
		}

		public void setNote(String note) {
			this.note = note;
		}
	}

	/**
	 * 套装商品集合
	 */
	public static class Products {
	}

	/**
	 * 套装中的一件商品, with its colours, their sizes, and the user's choice of both.
	 */
	public static class Product {
		/**
		 * price and groprice are kept as the reply's text and are never parsed here.
		 */
		private String price;
		private String productcode;
		private String groprice;
		private String title;
		private String imageurl;
		private ArrayList<Color> colorList;
		/**
		 * 所选颜色位置; -1 until a colour is chosen.
		 */
		private int colorIndex = -1;
		/**
		 * 所选尺码位置 in the chosen colour's size list; -1 until a size is chosen.
		 */
		private int sizeIndex = -1;
		/**
		 * These are the display texts of the chosen colour and size. They are set apart from
		 * colorIndex and sizeIndex, so callers must keep the two pairs in step.
		 */
		private String colorSelectValue;
		private String sizeSelectValue;

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getProductcode() {
			return productcode;
		}

		public void setProductcode(String productcode) {
			this.productcode = productcode;
		}

		public String getGroprice() {
			return groprice;
		}

		public void setGroprice(String groprice) {
			this.groprice = groprice;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImageurl() {
			return imageurl;
		}

		public void setImageurl(String imageurl) {
			this.imageurl = imageurl;
		}

		public ArrayList<Color> getColorList() {
			return colorList;
		}

		public void setColorList(ArrayList<Color> colorList) {
			this.colorList = colorList;
		}

		public int getColorIndex() {
			return colorIndex;
		}

		/**
		 * The value is not checked here; getSelectSize reads any negative value as the first
		 * colour.
		 */
		public void setColorIndex(int colorIndex) {
			this.colorIndex = colorIndex;
		}

		public int getSizeIndex() {
			return sizeIndex;
		}

		/**
		 * The value is not checked here; getSelectSize treats a position at or past the end of the
		 * size list as no choice.
		 */
		public void setSizeIndex(int sizeIndex) {
			this.sizeIndex = sizeIndex;
		}

		public String getColorSelectValue() {
			return colorSelectValue;
		}

		public void setColorSelectValue(String colorSelectValue) {
			this.colorSelectValue = colorSelectValue;
		}

		public String getSizeSelectValue() {
			return sizeSelectValue;
		}

		public void setSizeSelectValue(String sizeSelectValue) {
			this.sizeSelectValue = sizeSelectValue;
		}

		/**
		 * 所选尺码的库存; 0 when no size is chosen or the stock is not a number.
		 */
		public int getSums() {
			// For example, a sum of " 12 " gives 12 after trimming, while "", "many" or a number
			// beyond the int range gives 0, and so does no chosen size.
			Size size = getSelectSize();
			if (size == null || size.getSum() == null) {
				return 0;
			}
			try {
				return Integer.parseInt(size.getSum().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/**
		 * 所选尺码的库存, the bound of the quantity that can be put in the cart.
		 */
		public int getSelectSum() {
			// Gives the same value as getSums, worked out again from the current choice on every
			// call.
			return getSums();
		}

		/**
		 * 所选尺码的编号 (its sku); null when no size is chosen.
		 */
		public String getSelectCode() {
			// Returns the Size's id as stored, which may itself be null.
			Size size = getSelectSize();
			return size == null ? null : size.getId();
		}

		/**
		 * The chosen size of the chosen colour. While no colour is chosen (-1) the first colour's
		 * sizes are the ones shown, as with a single "000" size chosen on its own.
		 */
		private Size getSelectSize() {
			// No chosen size, no colours, or a null list all mean there is no selection.
			if (colorList == null || colorList.isEmpty() || sizeIndex < 0) {
				return null;
			}
			// Any negative colorIndex reads the first colour, so a size can be chosen before a
			// colour; for example, colorIndex -1 with sizeIndex 2 picks the third size of colour
			// 0.
			Color color = colorList.get(colorIndex < 0 ? 0 : colorIndex);
			ArrayList<Size> sizelist = color.getSizelist();
			// A size position past this colour's list, such as one left over from a colour with
			// more sizes, counts as no selection.
			if (sizelist == null || sizeIndex >= sizelist.size()) {
				return null;
			}
			return sizelist.get(sizeIndex);
		}

		/**
		 * 商品颜色
		 */
		public static class Color {
			/**
			 * Holds the colour's id, display text, picture URL and sizes; id has only a setter.
			 */
			private String id;
			private String value;
			private String imgurl;
			private ArrayList<Size> sizelist;

			public void setId(String id) {
				this.id = id;
			}

			public String getValue() {
				return value;
			}

			public void setValue(String value) {
				this.value = value;
			}

			public String getImgurl() {
				return imgurl;
			}

			public void setImgurl(String imgurl) {
				this.imgurl = imgurl;
			}

			public ArrayList<Size> getSizelist() {
				return sizelist;
			}

			public void setSizelist(ArrayList<Size> sizelist) {
				this.sizelist = sizelist;
			}
		}

		/**
		 * 商品尺码: its code, name and stock.
		 */
		public static class Size {
			private String id;
			private String value;
			/**
			 * sum is kept as text and is parsed only by Product.getSums.
			 */
			private String sum;

			/**
			 * 尺码编号
			 */
			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getValue() {
				return value;
			}

			public void setValue(String value) {
				this.value = value;
			}

			/**
			 * 库存
			 */
			public String getSum() {
				return sum;
			}

			public void setSum(String sum) {
				this.sum = sum;
			}
		}
	}
}
