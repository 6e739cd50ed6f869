/*
 * Parses one color's data XML with SAX: the product code and name from basicinfo, and image and
 * size lists built from ClothesDetailHandler's Images and Sizes types. Each images or sizes start
 * replaces its list, so the fields hold the last such block. Image and size elements must sit
 * inside their container, because that start creates the list they are added to.
 */
package com.britenix.android.lining.handler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ColorDataHandler extends DefaultHandler {
	public String productCode;
	public String name;
	public ArrayList<ClothesDetailHandler.Images> imageList;
    public List<ClothesDetailHandler.Sizes> sizeList;
	
    private ClothesDetailHandler.Images image = null;
    private ClothesDetailHandler.Sizes size = null;
    
    @Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
	}
    
    @Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equals("basicinfo")) {
			productCode = attributes.getValue("productcode");
			// this.name is needed because the parameter name shadows the field.
			this.name = attributes.getValue("name");
		} else if (localName.equals("images")) {
            imageList = new ArrayList<ClothesDetailHandler.Images>();
        } else if (localName.equals("image")) {
            image = new ClothesDetailHandler.Images();
            image.smallImageUrl = attributes.getValue("smallimgurl");
            image.bigImageUrl = attributes.getValue("bigimgurl");
            imageList.add(image);
        } else if (localName.equals("sizes")) {
            sizeList = new ArrayList<ClothesDetailHandler.Sizes>();
        } else if (localName.equals("size")) {
            size = new ClothesDetailHandler.Sizes();
            size.name = attributes.getValue("name");
            size.code=attributes.getValue("code");
            size.stock=attributes.getValue("stock");
            sizeList.add(size);
        }
	}
}
