/*
 * Holds one category grid cell's position, background drawable and checked flag; CatMainActivity
 * sets box when a cell is selected.
 */
package com.pelraren.mapview;

public class CatProduct {
	 	
	    int pos;
	    boolean box;
	    String name;
	    int price;
	    int image;
	    
	    
	    CatProduct(int _pos, String _name, int _price, int _image, boolean _box) {
	        pos = _pos;
	        name = _name;
	        price = _price;
	        image = _image;
	        box = _box;
	       
	    }
}
