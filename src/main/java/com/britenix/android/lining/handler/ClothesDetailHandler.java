/*
 * Parses a product detail XML with SAX into public fields: basic info, colors that can each hold
 * images and sizes, description and size-detail text, and the info of every item element.
 * Attributes are copied in startElement. Description and sizedetail text is gathered in buff by
 * characters and taken at the matching end tag. When an images or sizes container closes, its list
 * is attached to the first color, and an empty color is added first if none exists, so an earlier
 * colors element must already have created colorList.
 */
package com.britenix.android.lining.handler;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 商品详细信息的SAX解析类
 * 
 */
public class ClothesDetailHandler extends DefaultHandler {
    //默认颜色
    public int defaultPos = 0;

    //基本信息
    public String styleid, name, price, vipprice, svipprice,commenttotal;
    /**
     * Made anew when basicinfo starts, which drops the text before it.
     */
    private StringBuffer buff = new StringBuffer();
    
    //图片信息
    public static class Images implements Serializable{
		public String bigImageUrl, smallImageUrl;
    	public Bitmap bitmap = null;
    }
    
    //size信息
    public static class Sizes{
    	public String name,code,stock;
    }
    
    //color信息
    public static class Colors{
    	/**
    	 * defau starts empty but is overwritten by the default attribute, which may be null; the
    	 * checks use "true".equals, so null simply counts as not default.
    	 */
    	public String imageurl,productcode,name,defau = "",title;
    	public Bitmap bitmap;
    	public ArrayList<Images> imageList;
    	public List<Sizes> sizeList;
    }

    public List<Colors> colorList;
	private ArrayList<Images> imageList;
    private List<Sizes> sizeList;

    private Images image = null;
    private Colors color = null;
    private Sizes size = null;

    
    //产品描述信息
    public String description,sizedetail;
    //搭配信息
    public String productOffer = null;
    public List<String> productbuf = new ArrayList<String>();
    
    //是否解析到了'Description'字段
    private boolean isDescription = false;
    
    //是否解析到了'sizedetail'字段
    private boolean isSizeDetail = false;
    
    //'home'字段信息
    public String result,title,des;

    /**
     * Counts color elements over the whole parse and is never reset; it is the 1-based slot for
     * the next color.
     */
    private int index = 0;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text gathers across all elements and is cleared at the start and end of description and
        // sizedetail, so each of those takes only its own text.
        buff.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("description")) {
        	if(isDescription){
        		// isDescription is true only between description's start and end, so a stray end
        		// tag stores nothing but still clears the text.
        		description = buff.toString();
        	}
        	buff.setLength(0);
			isDescription = false;
		}else if(localName.equals("sizedetail")){
			if(isSizeDetail){
				sizedetail = buff.toString();
			}
			buff.setLength(0);
			isSizeDetail = false;
		}else if(localName.equals("sizes")){
			if(colorList.size() > 0){
				// Sizes always go to the first color: with colors A and B parsed, a closing sizes
				// sets A's sizeList and leaves B's null.
				colorList.get(0).sizeList=sizeList;
			}else {
				colorList.add(new Colors());
				colorList.get(0).sizeList=sizeList;
			}
		}else if(localName.equals("images")){
			if(colorList.size() > 0){
				colorList.get(0).imageList=imageList;
			}else {
				colorList.add(new Colors());
				colorList.get(0).imageList=imageList;
			}
		}
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        //基本信息
        if (localName.equals("basicinfo")) {
        	buff = new StringBuffer();
            styleid = attributes.getValue("styleid");
            name = attributes.getValue("name");
            price = attributes.getValue("price");
            vipprice = attributes.getValue("vipprice");
            svipprice = attributes.getValue("svipprice");
            commenttotal=attributes.getValue("commenttotal");

        }else if(localName.equals("colors")){
        	colorList=new ArrayList<ClothesDetailHandler.Colors>();
        }
        else if(localName.equals("color")){
        	color=new Colors();
        	color.imageurl=attributes.getValue("imageurl");
        	color.productcode=attributes.getValue("productcode");
        	color.name=attributes.getValue("name");
        	// Uses the name taken from basicinfo, so basicinfo must come before the colors for
        	// title to be set.
        	color.title=name;
        	color.defau=attributes.getValue("default");

        	index++;
        	// Appends when the list is shorter than the count; otherwise a slot already exists,
        	// such as an empty color added at 0 by an earlier images or sizes end, and this color
        	// replaces it. Example: index 1 with that placeholder present gives size 1, so set(0,
        	// color).
        	if (colorList.size() < index) {
				colorList.add(color);
				 if ("true".equals(color.defau)) {
						defaultPos = colorList.size() - 1;
					}
			} else {
				colorList.set(index - 1, color);
				 if ("true".equals(color.defau)) {
						defaultPos = index - 1;
					}
			}
        } else if (localName.equals("images")) {
            // Each images start replaces the list, so a later images block attaches its own new
            // list to the first color when it closes.
            imageList = new ArrayList<ClothesDetailHandler.Images>();
        } else if (localName.equals("image")) {
            image = new Images();
            image.bigImageUrl = attributes.getValue("bigimgurl");
            image.smallImageUrl = attributes.getValue("smallimgurl");
            imageList.add(image);
        } else if (localName.equals("sizes")) {
            sizeList = new ArrayList<ClothesDetailHandler.Sizes>();
        } else if (localName.equals("size")) {
            size = new Sizes();
            size.name = attributes.getValue("name");
            size.code=attributes.getValue("code");
            size.stock=attributes.getValue("stock");
            sizeList.add(size);
        } else if (localName.equals("description")) {
        	// Clears text gathered since basicinfo so that description holds only its own
        	// characters.
        	buff.setLength(0);
        	isDescription = true;
        }else if(localName.equals("sizedetail")){
        	buff.setLength(0);
        	isSizeDetail = true;
        }
        else if (localName.equals("home")) {
			result = attributes.getValue("result");
			title = attributes.getValue("title");
			des = attributes.getValue("des");
		}else if (localName.equals("item")) {
			// Every item element anywhere in the document adds its info attribute, null included.
			productbuf.add(attributes.getValue("info"));
		}
    }


}
