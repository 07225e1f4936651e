/*
 * Lays out and paints one replaced inline object, such as an image or embedded content, whose
 * drawing is delegated to an ObjectPainter. calcBreaks sizes the box from CSS width and height,
 * the painter's preferred size and the layout zoom, passes that size to the painter and counts
 * break points. getChunkDescentAscent and paintChunk then place the box on a line, draw its
 * borders, clip a Graphics for the painter and outline a focused image-map area. Positions are
 * found by walking up the parent boxes, so repaint requests and usemap hit tests depend on the dy,
 * width and height recorded during layout and painting.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.util.Defs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class ObjectBox extends CSSBox {
	private ObjectPainter painter;
	/**
	 * breakBefore starts true and breakAfter false, so a non-floating box reports one break at
	 * offset 0; calcBreaks clears both for floats and nothing here sets them back.
	 */
	private boolean breakBefore=true, breakAfter=false; // force break
	/**
	 * Content size set by calcBreaks; painting, repaint rectangles and percentage usemap
	 * coordinates all resolve against it.
	 */
	private int width=0;
	private int height=0;
	/**
	 * Vertical offset from the line's vertical alignment, recorded in paintChunk for non-image
	 * painters and added in findAbsolutePosition, so a position taken before the first paint
	 * leaves it at 0.
	 */
	private int dy=0;
	private DAreaElement focusedArea = null; // focused clickable usemap area

	/**
	 * Shared by all instances and loaded once by the static block; it stays null when the property
	 * is absent or loading fails, and the hooks are then skipped.
	 */
	private static ExternalCSSBoxAssist runtimeExtension = null;
	
	static {
		// load the optional graphics extension class, if configured
		String className = Defs.property("ice.pilots.html4.GraphicExtension");
		if(className!=null) {				
			try {
				// Any failure here, including a class of the wrong type, is caught and only
				// logged.
				Class addon = Class.forName(className);
				runtimeExtension = (ExternalCSSBoxAssist) addon.newInstance();
			} catch(Exception e) {
				Debug.p("Exception occured loading graphic extension class:" + e);
			}
		}
	}
	
	/*
	** Need to overide as have to check for z-index in parent boxes too
	*/
	public boolean checkIfVisible() {
		// Any box from this one up to the root whose css.misc low bit is clear makes this box
		// invisible.
		CSSBox b = this;
		boolean visible = true;
		// check the visibility flag up the parent chain
		while(b != null) {
			if( (b.css.misc & 1) == 0) {
				visible = false;
				break;
			}
			b = b.parentBox;
		}
		if(visible && doCompleteZIndexTest) {
			visible = isZOrderVisible(b);
		}
		if(visible) {
			int highest = 0;
			// The parent must be an InlineBox or the cast throws; a sibling with a higher z_index
			// hides this box, e.g. sibling z values 0 and 3 against its own 2.
			b = ((InlineBox)parentBox).first; // our siblings		
			while(b != null) {
				highest = Math.max(highest,b.css.z_index);			
				b = b.next;
			}
			if(highest > css.z_index) {
				visible = false;
			}
		}
		return visible;
	}

	/* 
	** Sees if completely hidden by another z-stack entry
	** At moment works by finding all corners of box and testing against z
	** may not suit some cases as maybe a hole/body of a box at corner.
	** If want full pixels, will have to compute them all
	** but checking corners is fast
	** Will need to change to check for other decendents and self siblings.
	*/
	private boolean isZOrderVisible(CSSBox b) {
		boolean visible = true;
		int compare_z = 0;
		if(visible) {
			// find box's position z
			b = this;
			// Ranks this box by the strongest position code on its parent chain: 126 ranks 1, 125
			// ranks 2, 6 ranks 3, any other 0.
			while(b != null) {
				if(b.css.position == 126) {
					compare_z = Math.max(compare_z,1);
				} else if(b.css.position == 125) {
					compare_z = Math.max(compare_z,2);

				} else if(b.css.position == 6) {
					compare_z = Math.max(compare_z,3);
				}
				b = b.parentBox;
			}

		}
		// Without a layout there is nothing to probe, and the box is reported as hidden.
		if(cssLayout==null) return false;
		// check corner pixels
		if(visible) {
			// Probes the top-left corner (one pixel down), then bottom-right, top-right and
			// bottom-left, stopping at the first corner covered by a box that outranks this one; a
			// corner with no box, or with this box, changes nothing.
			Rectangle r = new Rectangle();
			findBoundingBox(r);
			Point p = new Point();
			b = cssLayout.getBoxAt(r.x, r.y+1, 0,0,p);
			if(b != null && b != this) {
				visible = isVisibleAtLocation(b,compare_z);
			}
			// p is zeroed before each probe so every getBoxAt call starts from the same state as
			// the first.
			p.x=0;p.y=0;
			if(visible) {
				b = cssLayout.getBoxAt(r.x+r.width-1, r.y+r.height-1, 0,0,p);
				if(b != null && b != this) {
					visible = isVisibleAtLocation(b,compare_z);
				}
			}
			p.x=0;p.y=0;
			if(visible) {
				b = cssLayout.getBoxAt(r.x+r.width-1, r.y, 0,0,p);
				if(b != null && b != this) {
					visible = isVisibleAtLocation(b,compare_z);
				}
			}
			p.x=0;p.y=0;
			if(visible) {
				b = cssLayout.getBoxAt(r.x, r.y+r.height-1, 0,0,p);
				if(b != null && b != this) {
					visible = isVisibleAtLocation(b,compare_z);
				}
			}			
		}
		return visible;		
	}
	
	private boolean isVisibleAtLocation(CSSBox b, int compareZ) {
		// Walks from the box found at a corner to the root, keeping its highest z_index and
		// highest position rank; either one exceeding this box's own value hides it. Example: the
		// found box has z 0 and the same z as ours, but an ancestor with code 6 gives rank 3,
		// which beats a compareZ of 1. Because highest starts at 0, a negative own z_index loses
		// to any chain.
		int highest = 0;
		int positioned_z = 0;
		boolean visible = true;
		if(b != null && b != this) {
			// get max z
			while(b != null) {
				highest = Math.max(highest,b.css.z_index);
				if(b.css.position == 126) {
					positioned_z = Math.max(positioned_z,1);
				} else if(b.css.position == 125) {
					positioned_z = Math.max(positioned_z,2);
				} else if(b.css.position == 6) {
					positioned_z = Math.max(positioned_z,3);
				}
				b = b.parentBox;
			}
			if(highest > css.z_index) {
				visible = false;
			}
			if(positioned_z > compareZ) {
				visible = false;
			}			
		}

		return visible;
	}

	ObjectBox(ObjectPainter painter, CSSLayout cssLayout) {
		super(cssLayout);
		this.painter = painter;
	}


	/**
	 * css becomes the parent's attribute object, so sizing, borders and padding read the parent's
	 * values; painter colours change only when the parent defines them.
	 */
	void setParentBox(CSSBox b) {
		super.setParentBox(b);
		css = b.css;
		Color c = b.css.color;
		if(c!=null) painter.setForeground(c);
		c = b.css.background_color;
		if(c!=null) painter.setBackground(c);
	}	
	
	/**
	 * Update the colors in the associated object painter.
	 */
	void updatePainterColors() {
		// The inherited lookups let a colour set on any ancestor reach the painter; a null result
		// leaves the painter's current colour as it is.
		Color c = getForegroundColor();
		if(c!=null) painter.setForeground(c);
		c = getBackgroundColor();
		if(c!=null) painter.setBackground(c);
	}
	
	public Color getBackgroundColor() {
		// Climbs while no colour has been found and stops before reading an ancestor that has a
		// background image, returning null in that case.
		CSSBox b = parentBox;
		Color c = css.background_color;
		while(b != null && c == null && b.css.background_image==null) {
			c = b.css.background_color;
			b = b.parentBox;
		}
		return c;
	}
	
	private Color getForegroundColor() {
		CSSBox b = this;
		Color c;
		// Returns the first non-null colour from this box upward, or null when no box on the chain
		// has one.
		do {
			c = b.css.color;
			if(c != null) return c;
			b = b.parentBox;
		} while (b != null);
		// use default AWT color
		return c;
	}
	
	void onBoxFocusChange(DNode node, int eventId) {
		// Only area elements count: event 21 stores the area and 22 clears it, and both repaint so
		// the outline appears or disappears.
		if(node instanceof DAreaElement) {
			if(eventId == 22) {
				focusedArea = null;
				reqRepaint();
			} else if(eventId == 21) {
				focusedArea = (DAreaElement) node;
				reqRepaint();
			}
		}
	}

	DMapElement getUsemap() {
		String mapname;
		DMapElement me;
		DNode n = getDomNode();
		if(n instanceof DElement) {
			DElement e = (DElement)n;
			// The map name must have at least two characters; text after a '#' past index 0 is
			// used, otherwise the first character is dropped, so "page.html#nav" and "#nav" both
			// give "nav".
			mapname = e.getAttribute(112);
			if(mapname!=null && mapname.length()>1) {				
				int pos = mapname.indexOf("#");
				if(pos > 0) {
					mapname = mapname.substring(pos+1);
				} else {				
					mapname = mapname.substring(1); //strip #
				}				
				me = null;
				try {
					// An item of that name that is not a map causes a ClassCastException, which is
					// caught and gives null.
					me = (DMapElement) e.doc.getMaps().namedItem(mapname);
				} catch (ClassCastException ex) {
				} 
				return me;
			} else {
				return null;
			}
		}
		return null;
	}
	
	DNode getDomNode() {
		// The box has no DOM node of its own and reports its parent's, or null when detached.
		if(parentBox==null) return null;
		return parentBox.getDomNode();
	}


	DNode getDomNode(int x, int y) {
		// Returns the first usemap area containing the point, with width and height passed so
		// percentage coordinates resolve; without a match it falls back to the element.
		DMapElement map = this.getUsemap();
		if (map != null) {			
			for(int i=0;i<map.getAreas().getLength();i++) {
				DAreaElement tmp = (DAreaElement) map.getAreas().item(i);
				if(tmp.isInside(x, y, width,height)) {
					return tmp;
				}
			}
		}
		return getDomNode();
	}

	
	/**
	 * Return the absolute x,y coordinate of the box within the document
	 */
	public void findAbsolutePosition(Point p) {
		// Embedded objects move down by the top padding and other painters move left by the left
		// padding; border, margin and dy are then added before the parent adds its own offset.
		if(this.painter instanceof EmbeddedObject) {
			p.y += css.padding_top;
		} else {
			p.x -= css.padding_left;
		}
		p.y += css.border_top_width + css.margin_top;
		p.y += dy;		
		if(parentBox != null) parentBox.findAbsolutePosition(p);
	}

	/**
	 * Return the x,y,width,height of the box within the document
	 */
	void findBoundingBox(Rectangle r) {
		// The rectangle covers only the content size, excluding border and padding.
		Point p = new Point();		
		findAbsolutePosition(p);
		r.x = p.x;
		r.y = p.y;
		r.width = width;
		r.height = height;
	}	
	
	/*
	 * This is called by top level box to work out if located at x,y
	 */
	CSSBox getBoxAt(int x, int y, Point rv) {
		// all coordinates are relative to parent 
		rv.x = x; // x
		// As a leaf it always answers itself, with y made relative to the content below the top
		// padding.
		rv.y = y - css.padding_top; // y
		return this;
	}	
	
	void dispose() {
		super.dispose();
		focusedArea = null;
		// The painter is released only if it still points to this box, so a painter already
		// reassigned to another box stays attached.
		if(painter != null && painter.getBox() == this) {
			painter.setBox(null);
			painter = null;
		}
	}

	int calcBreaks() {		
		// Borders are hidden on the painter unless at least one side has style 8.
		if ((css.border_top_style != 8) 
				&& (css.border_bottom_style != 8)
				&& (css.border_left_style != 8) 
				&& (css.border_right_style != 8)) 
		{
			painter.setBorderVisible(false);
		}		
		painter.setBox(this);		
		painter.setFontHints(css);
		CSSBox block;
		// The nearest BlockBox ancestor supplies the base for percentage sizes.
		for(block = parentBox; block!=null && ! (block instanceof BlockBox);) {
			block = block.parentBox;
		}		
		int w = painter.getPrefWidth();
		int h = painter.getPrefHeight();
		// Width comes from CSS (a percentage of the block when flag 0x100000 is set), else the
		// preferred width (scaled by zoom/256 for images: 200 at zoom 384 gives 300), else 50.
		if(css.width>=0) {
			if(block!=null) {  
				// deal with percentage
				if((css.percentage_flag & 0x100000)!=0) {
					totalWidth = width = (css.width * block.width) / 100;	
				} else {
					totalWidth = width = css.width;
				}
			} else {
				totalWidth = width = css.width;
			}
		} else if (w>0) {
			if(this.painter instanceof ice.pilots.html4.ImageObjectPainter) {
				totalWidth = width = (w * cssLayout.zoom) >> 8;
			} else {
				width = w;
				totalWidth = w;
			}
		} else {
			width = 50; // arbitrary default 
			totalWidth = 50;
		}
		// Height follows the same order with flag 8; a percentage against a negative block height
		// falls back to the preferred height, then 10.
		if(css.height>=0) {
			if(block!=null) {  
				// deal with percentage
				if((css.percentage_flag & 8)!=0) {
					if(block.height>=0) height = (css.height * block.height) / 100;
					else if (h>0) {
						if(painter instanceof ImageObjectPainter) {
							height = (h * cssLayout.zoom) >> 8;
						} else {
							height = h;
						}
					}
					else height = 10; // arbitrary default size
				} else {
					height = css.height;
				}
			} else {
				height = css.height;
			}
		} else if(h>0) {
			if(painter instanceof ImageObjectPainter) {
				height = (h * cssLayout.zoom)>>8;
			} else {
				height = h;
			}
		} else {		
			height = 50; // arbitrary default size
		}
		// For images with only one CSS dimension, the other keeps the aspect ratio using integer
		// maths: height 100 on a 200x50 image gives width 100*200/50 = 400.
		if(painter instanceof ImageObjectPainter) {
			/* when only one dimension is specified, derive the other from the image */
			if((css.height>=0) && (css.width<0) && h!=0) {				
				totalWidth = width = height * w/h; // maintain aspect ratio
			} else if((css.width>=0) && (css.height<0) && w!=0) {
				height = width * h/w; // maintain aspect ratio
			}
		}
		// The painter gets the final size before any break is counted.
		painter.setPainterSize(width, height);

		numBreaks = 0;
				
		// ignore breaks if floating (does not break floats)
		if((css.misc & 4)!=0) {
			breakAfter = false;
			breakBefore = false;
		}
		
		if(breakBefore) numBreaks++;
		if(breakAfter) numBreaks++;
		return numBreaks;
	}

	int getBreaks(int[] breaks, int idx) {
		// Offsets are written from idx onward; the count returned is the one from the last
		// calcBreaks, so that call must come first and breaks needs room for it.
		if(breakBefore) breaks[idx++] = 0;
		if(breakAfter) breaks[idx++] = width;
		return numBreaks;
	}
	
	
	long getChunkDescentAscent(int x, int w, LineBox aLineMetrics) {
		// Example: an image with height 40, no margins, 1px borders and 2px padding gives ascent
		// 43 and descent 3; embedded objects instead add both paddings to the ascent.
		int ascent  = css.margin_top + css.border_top_width + height;
		int descent = css.margin_bottom + css.border_bottom_width;

		// padding is added for images and embedded objects
		if( painter instanceof ImageObjectPainter ) {
			ascent += css.padding_top;
			descent += css.padding_bottom;
		} else if((painter instanceof EmbeddedObject)) {
			ascent += css.padding_top + css.padding_bottom;
		}
		return wrapDescentAscent(descent, ascent, descent + ascent);
	}

	void paintChunk(Graphics g, final int x , final int w, 
			LineBox aLineMetrics, int aBoxId) {
		// skip painting when the inline parent is not visible
		CSSAttribs inlineCss = parentBox.css;
		// When the inline parent's misc bit 1 is clear, nothing is painted and no outline is
		// registered.
		if( (inlineCss.misc & 1) == 0) return;
		
		if(aLineMetrics!=null 
		   	&& !(painter instanceof ice.pilots.html4.ImageObjectPainter)
		) {
			// get line's y deflection of this chunk (for vert-align)
			dy = aLineMetrics.getYDeflectionOfChunk(aBoxId);
		}
		// work out offsets.
		// x - ok
		// y - (top border width + padding_top + margin top) 

		int vadj = css.border_top_width + css.border_bottom_width;
		int hadj = css.border_left_width + css.border_right_width;
		if(painter instanceof ImageObjectPainter) {
			vadj += css.padding_top + css.padding_bottom;
			hadj += css.padding_left + css.padding_right;
		}
		// draw the borders first!!
		if(parentBox.getType()!=1) {
			if(painter instanceof ice.pilots.html4.ImageObjectPainter) {
				paintBorders(g, g.getClipBounds(), x - css.border_left_width-css.padding_left, css.margin_top //y
						,w+hadj, height+vadj
						,css.border_top_width>0 && css.border_top_style != 8
						,css.border_bottom_width>0 && css.border_bottom_style != 8
						,css.border_left_width>0 && css.border_left_style != 8 && x==0
						,css.border_right_width>0 && css.border_right_style != 8 && x+w==totalWidth
				);
						
			} else {
				paintBorders(g, g.getClipBounds(), x - css.border_left_width-css.padding_left, css.margin_top //y
						,w+hadj, height+vadj							
						,css.border_top_width>0 && css.border_top_style != 8
						,css.border_bottom_width>0 && css.border_bottom_style != 8
						,css.border_left_width>0 && css.border_left_style != 8 && x==0
						,css.border_right_width>0 && css.border_right_style != 8 && x+w==totalWidth
				);
			}
		}
		// now paint the object content
		Graphics gg = null;
		// Images and embedded objects are shifted down by dy plus padding, margin and border;
		// other painters are shifted left by the left padding and not by dy.
		if((painter instanceof ImageObjectPainter) 
				|| (painter instanceof EmbeddedObject)) {
			gg = g.create(x, dy+css.padding_top + css.margin_top + css.border_top_width, width, height);			
		} else {
			gg = g.create(x - css.padding_left, css.margin_top + css.border_top_width, width, height);
		}		
		cssLayout.paintCallback(gg, painter);				
		// Drawing in gg keeps usemap coordinates relative to the content origin.
		if(focusedArea!=null) {
			// draw focus rect.
			drawUsemapArea(gg, focusedArea);
		}
		gg.dispose();
		// register the outline area
		if ((inlineCss.misc & 2)!=0)
		{
			// An outline rectangle is registered only when the parent's misc bit 2 is set.
			cssLayout.outlinePainter.addRectangle(this, x,
					dy+css.border_top_width + css.padding_top + css.margin_top,
					width, height);
		}
		// runtime extension processing
		if (runtimeExtension!= null) {
			// The hook receives the unclipped Graphics.
			runtimeExtension.addonImageProcessing(g,this);
		}				
	}

	
	/**
	 * Invalidate the box so it gets recalculated
	 */
	public void invalidate() {
		super.invalidate();
	}


	/**
	 * Repaint the box.
	 */
	public void reqRepaint() {		
		Point p = new Point();
		findAbsolutePosition(p);
		if(cssLayout!=null && cssLayout.docPane!=null) {
			// Each side grows by the widest outline, e.g. width 100 and delta 3 repaint 106 pixels
			// starting 3 to the left.
			int delta = cssLayout.maxOutlineWidth;						
			cssLayout.docPane.reqRepaint (p.x-delta,
					p.y-delta,
					width+2*delta,
					height+2*delta);
		}	
	}
	
	/**
	 * Request a reflow of the box.
	 */
	public void reqReflow() {
		super.reqReflow();
	}	
	
	/**
	 * Find first scrollbox ancestor 
	 */
	public ScrollBox getAncestorScrollBox() {
		CSSBox b = parentBox;
		// The search starts at the grandparent, skipping the immediate parent.
		if(b!=null) b = b.parentBox;
		while(b != null) {
			if(b instanceof ScrollBox) return (ScrollBox) b;
			else b = b.parentBox;
		}
		return null;
	}
	
	/**
	 * Get immediate parent if a scrollbox
	 */
	public ScrollBox getScrollBox() {
		CSSBox b = parentBox;
		if (b instanceof ScrollBox) {
			return (ScrollBox) b;
		} else {
			return null;
		}
	}
	
	public ObjectPainter getObjectPainter() {
		return painter;
	}
	
    private void drawUsemapArea(Graphics g, DAreaElement e) {
    	if(!e.checkCoords()) return;
    	// A negative coordinate is a percentage of the box size, e.g. -50 on width 200 gives 100;
    	// a circle's percentage radius uses the smaller dimension.
    	int[] coords = e.coords;    	
		String shape = e.getShape();
		// assume client side
		g.setColor(Color.red);
    	// A missing shape or "rect" draws a rectangle; any other unknown shape draws nothing but
    	// still reaches the extension hook.
    	if(shape != null && !shape.equalsIgnoreCase("rect")) {
    		if (shape.equalsIgnoreCase("circle")) {
    			int x1,y1,r;
    		   	x1 = coords[0];
    			if(x1<0) x1 = (-x1 * (width))/100;
    			y1 = coords[1];
    			if(y1<0) y1 = (-y1 * (height))/100;
    			r = coords[2];
    			if(r<0) {
    				if(width < height) r = (-r * width)/100;
    				else /*height*/ r = (-r * height)/100;
    			}
    			g.drawOval(x1-r, y1-r, r*2, r*2);
    		} else if (shape.equalsIgnoreCase("poly") || shape.equalsIgnoreCase("polygon")) {
    			int i=0;
    			int x0,x1,x2;    	
    			int y0,y1,y2; 
    			x0 = coords[i++];
    			if(x0<0) x0 = (-x0 * width)/100;
    			y0 = coords[i++];
    			if(y0<0) y0 = (-y0 * height)/100;
    			x1=x0;y1=y0;
    			// Coordinates are read in x,y pairs, each joined to the previous point, and the
    			// last line closes back to the first point.
    			while(i<coords.length) {
    				x2 = coords[i++];
    				if(x2<0) x2 = (-x2 * width)/100;
    				y2 = coords[i++];
    				if(y2<0) y2 = (-y2 * height)/100;
        			g.drawLine(x1, y1, x2, y2);
        			x1=x2;y1=y2;
    			}
    			//close!
    			g.drawLine(x1, y1, x0, y0);
    		}
    	} else {
  			int x1,x2; // rect
   			int y1,y2; // rect
   			// get drawing coords
   			x1 = coords[0];
   			if(x1<0) x1 = (-x1 * width)/100;
   			y1 = coords[1];
   			if(y1<0) y1 = (-y1 * height)/100;
   			
   			x2 = coords[2];
			if(x2<0) x2 = (-x2 * width)/100;
			y2 = coords[3];
			if(y2<0) y2 = (-y2 * height)/100;		
   			
			g.drawRect(x1, y1, x2-x1, y2-y1);
    	}
		// runtime extension processing
		if(runtimeExtension!= null) runtimeExtension.addonImageProcessing(g, this);
    }
    
    protected void findAbsolutePosition(Rectangle rec) {
		// Fills the rectangle with the box's full document bounding box.
		findBoundingBox(rec);
	}
    
    
    void findBoundingBox(Rectangle rect, DAreaElement node) {
    	// The area's coordinates are resolved as in drawUsemapArea, then offset by the box's own
    	// document position; an unknown shape or a failed checkCoords leaves rect untouched.
    	if(!node.checkCoords()) return;
    	int x1,x2; // rect
    	int y1,y2; // rect
    	String s = node.getShape();
    	if(s != null && !s.equalsIgnoreCase("rect")) {
    		if(s.equalsIgnoreCase("circle")) {
    			int r;    			
    			x1 = node.coords[0];
    			if(x1<0) x1 = (-x1 * width)/100;
    			y1 = node.coords[1];
    			if(y1<0) y1 = (-y1 * height)/100;
    			r = node.coords[2];
    			if(r<0) {
    				if(width < height) r = (-r * width)/100;
    				else /*height*/ r = (-r * height)/100;
    			}
    			// A circle's box is its centre minus the radius, with 2r per side.
    			findBoundingBox(rect);
    			rect.x += x1-r;
    			rect.y += y1-r;
    			rect.width = 2*r;
    			rect.height = 2*r;
    		}  else if(s.equalsIgnoreCase("poly") || s.equalsIgnoreCase("polygon")) {
    			int i=0;
    			int x0,minx,maxx;    	
    			int y0,miny,maxy; 
    			x0 = node.coords[i++];
    			if(x0<0) x0 = (-x0 * (width))/100;
    			y0 = node.coords[i++];
    			if(y0<0) y0 = (-y0 * (height))/100;
    			minx=x0;maxx=x0;
    			miny=y0;maxy=y0;    			
    			while(i<node.coords.length) {    				
    				x0 = node.coords[i++];
    				if(x0<0) x0 = (-x0 * width)/100;
    				y0 = node.coords[i++];
    				if(y0<0) y0 = (-y0 * height)/100;    				
    				// Points (10,5), (40,20) and (25,30) give x from 10 to 40 and y from 5 to 30,
    				// which is a 30x25 rectangle.
    				if(x0<minx) {minx = x0;}
    				else if(x0>maxx) {maxx =x0;}
    				if(y0<miny) {miny=y0;}
    				else if(y0>maxy) {maxy=y0;}
    			}
    			findBoundingBox(rect);
    			rect.x += minx;
    			rect.y += miny;
    			rect.width = maxx-minx;
    			rect.height = maxy-miny;
    		}  		
    	} else {
    		x1 = node.coords[0];
    		if(x1<0) x1 = (-x1 * width)/100;
    		y1 = node.coords[1];
    		if(y1<0) y1 = (-y1 * height)/100;
    		x2 = node.coords[2];
    		if(x2<0) x2 = (-x2 * width)/100;
    		y2 = node.coords[3];
    		if(y2<0) y2 = (-y2 * height)/100;
    		findBoundingBox(rect);
    		// The rectangle offsets from the first corner, with the span to the second corner as
    		// its size.
    		rect.x += x1;
    		rect.y += y1;
    		rect.width = x2-x1;
    		rect.height = y2-y1;     		    		
    	}
    }
}
