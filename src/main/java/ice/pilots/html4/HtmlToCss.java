/*
 * Copies presentational HTML attributes of one document element into its CSSAttribs record. apply
 * switches on the element's numeric tag id and either writes css fields directly or calls small
 * helpers. Each helper reads one attribute and writes a field only when the value is recognized,
 * so values already in css survive when an attribute is absent or unparseable. parse_length turns
 * attribute lengths into pixels scaled by zoom, where 256 means unscaled, and returns
 * Integer.MIN_VALUE when there is nothing usable, which every caller tests for. Table cells also
 * read the enclosing table element and its box through parentBox.
 */
package ice.pilots.html4;

import ice.util.alg.CharKit;

import java.awt.Color;

/**
* Translates [some] HTML attributes to CSS properties.
*/
final class HtmlToCss {

   /**
    * parentBox is the box of the element's parent; only tag ids 18, 29, 81 and 84 use it. zoom is
    * a fixed-point factor in 1/256 units. Tag ids not listed fall to default and leave css
    * untouched.
    */
   static void apply(DElement e, CSSAttribs css, CSSBox parentBox, int zoom) {

	String text;
	switch(e.tagId) {

		case 1:{
			// link colors of the document apply only to anchors with a target
			if(e.getAttribute(46)!=null){
				// This cast relies on every element with tag id 1 being a DAnchorElement; a
				// visited link takes the document's vlink colour, others the link colour.
				DAnchorElement ae = (DAnchorElement)e;
				if(ae.getVisited()){
					text = e.doc.getVlinkColor();
				}else{
					text = e.doc.getLinkColor();
				}
				// An absent or unparseable document colour leaves css.color as it was.
				if(text!=null){
					char[] chars = text.toCharArray();
					Color color = CSSUtil.parseColor(chars, 0, chars.length);
					if(color!=null){
						css.color = color;
					}
				}
			}
			break;
		}
		case 2:
		case 3:
		case 10:
		case 12:
		case 19:
		case 24:
		case 43:
		case 50:
		case 66:
		case 67:
		case 69:
		case 73:
		case 75:
		case 77:
		case 78:
		case 91:{
			apply_direction(e, css);
			break;
		}
		case 5:{
			apply_width_height(e, css, zoom);
			apply_vspace_hspace(e, css, zoom);
			apply_block_align(e, css);
			break;
		}
		case 13:{
			apply_direction(e, css);
			apply_bgcolor(e, css);
			apply_text_color(e, css, 109);
			text = e.getAttribute(11);
			// The image attribute fills in only when no background image is already set, so an
			// earlier value wins here, unlike tag ids 79, 81 and 84, which overwrite it.
			if(text!=null && css.background_image==null) {
				css.background_image = text;
				css.background_image_url = text;
			}

			int length;
			// A valid length sets both side paddings, and an explicit zero also clears the
			// matching margins. For example, a value of 0 gives padding_left = padding_right = 0
			// and margin_left = margin_right = 0.
			length = parse_length(e, 58, zoom);
			if(length>=0) {
				css.padding_right = length;
				css.padding_left = length;
			}
			if(length==0) {
				css.margin_right = 0;
				css.margin_left = 0;
			}
			length = parse_length(e, 57, zoom);
			if(length>=0) {
				css.padding_bottom = length;
				css.padding_top = length;
			}
			if(length==0) {
				css.margin_bottom = 0;
				css.margin_top = 0;
			}

			// These per-side attributes are looked up by name and run after the two-sided ones, so
			// they override them. For example, a two-sided value of 10 and a topmargin of 4 end
			// with padding_top 4 and padding_bottom 10.
			Names names = e.doc.getDom().getStormData().names;
			length = parse_length(e, names.getAttrId(3, "topmargin"), zoom);
			if(length>=0) {
				css.padding_top = length;
			}
			length = parse_length(e, names.getAttrId(3, "bottommargin"), zoom);
			if(length>=0) {
				css.padding_bottom = length;
			}
			length = parse_length(e, names.getAttrId(3, "leftmargin"), zoom);
			if(length>=0) {
				css.padding_left = length;
			}
			length = parse_length(e, names.getAttrId(3, "rightmargin"), zoom);
			if(length>=0) {
				css.padding_right = length;
			}
			break;
		}
		case 14:{
			// clearing of floats
			text = e.getAttribute(23);
			if(text!=null){
				if(text.equalsIgnoreCase("left")){
					// Bits 4 and 8 record clearing on each side, and both or all sets 0xc, their
					// union. Any other value leaves do_floats unchanged.
					css.do_floats |= 4;
					break;
				}
				if(text.equalsIgnoreCase("right")){
					css.do_floats |= 8;
					break;
				}
				if(!text.equalsIgnoreCase("both") && !text.equalsIgnoreCase("all")){
					break;
				}
				css.do_floats |= 0xc;
			}
			break;
		}
		case 16:{
			apply_text_align(e, css);
			break;
		}
		case 18:
		case 29:{
			apply_direction(e, css);
			apply_table_correction(e, css, parentBox);
			break;
		}
		case 20:{
			apply_text_align(e, css);
			apply_v_align(e, css, 113);
			apply_bgcolor(e, css);
			apply_width_height(e, css, zoom);
			break;
		}
		case 21:{
			apply_text_align(e, css);
			apply_v_align(e, css, 113);
			apply_bgcolor(e, css);
			apply_width_height(e, css, zoom);
			break;
		}
		case 26:{
			apply_direction(e, css);
			apply_text_align(e, css);
			apply_bgcolor(e, css);
			break;
		}
		case 31:{
			apply_text_color(e, css, 27);
			text = e.getAttribute(40);
			if(text!=null && text.length()!=0){
				css.font_family = css.sdata.fontCache.getSupportedFontFamily(text);
			}
			text = e.getAttribute(100);
			if(text!=null){
				int start = 0;
				int end = text.length();
				start = CharKit.trimStart(text, start, end);
				end = CharKit.trimEnd(text, start, end);
				// A blank or whitespace-only size is ignored; otherwise the first non-blank
				// character decides between an absolute and a relative size.
				if(start!=end){
					char c = text.charAt(start);
					if(c!='+' && c!='-'){
						// absolute size
						int size = CSSUtil.parseInt(text, start, end, -1);
						// A negative or unparseable size is ignored and 0 is raised to 1; the
						// break leaves the switch so the relative branch is skipped.
						if(size>=0){
							if(size==0){
								size = 1;
							}
							css.font_size = css.sdata.fontCache.getFontSizeAbs(size, zoom);
						}
						break;
					}
					// size relative to the default size 3
					int delta = CSSUtil.parseInt(text, start + 1, end, Integer.MIN_VALUE);
					// The digits after the sign are parsed and then added to 3. For example, "+2"
					// gives 5 and "-1" gives 2. An unparseable number leaves font_size unchanged.
					if(delta!=Integer.MIN_VALUE){
						if(c=='-'){
							delta = -delta;
						}
						delta += 3;
						css.font_size = css.sdata.fontCache.getFontSizeAbs(delta, zoom);
					}
				}
			}
			break;
		}
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:{
			apply_text_align(e, css);
			break;
		}
		case 42:{
			css.text_align = 2;
			// The preset text_align of 2 applies only when the element has no alignment attribute;
			// otherwise apply_text_align replaces it.
			apply_text_align(e, css);
			apply_width_height(e, css, zoom);
			break;
		}
		case 45:
		case 60:{
			text = e.getAttribute("hidden");
			if(text!=null && text.equalsIgnoreCase("true")){
				// Only the exact value true, in any letter case, clears bit 1 of misc.
				css.misc &= ~1;
			}
			apply_width_height(e, css, zoom);
			apply_vspace_hspace(e, css, zoom);
			apply_block_align(e, css);
			break;
		}
		case 46:{
			apply_width_height(e, css, zoom);
			apply_vspace_hspace(e, css, zoom);
			apply_block_align(e, css);
			// Both attributes map to vertical_align_type, so when both hold recognized values the
			// second call decides.
			apply_v_align(e, css, 6);
			apply_v_align(e, css, 113);
			break;
		}
		case 47:{
			apply_direction(e, css);
			apply_text_align(e, css);
			apply_width_height(e, css, zoom);
			break;
		}
		case 53:{
			// bullet type of an unordered list
			text = e.getAttribute(111);
			if(text!=null){
				// 99 is the result for any unrecognized value; a single character counts only as
				// uppercase A. The first-letter checks are a cheap filter before the full
				// case-insensitive comparison.
				int type = 99;
				int len = text.length();
				if(len==1){
					int c = text.charAt(0);
					if(c=='A'){
						type = 107;
					}
				}else if(len==4){
					int c = text.charAt(0);
					if(c!='D' && c!='d'){
						if((c=='N' || c=='n') && CharKit.equalsIgnoreAsciiCase("none", text)){
							type = 8;
						}
					}else if(CharKit.equalsIgnoreAsciiCase("disc", text)){
						type = 97;
					}
				}else if(len==6){
					int c = text.charAt(0);
					if((c=='C' || c=='c') && CharKit.equalsIgnoreAsciiCase("circle", text)){
						type = 98;
					}
				}
				css.listStyleType = (byte)type;
			}
			break;
		}
		case 61:{
			// numbering type of an ordered list
			text = e.getAttribute(111);
			if(text!=null && text.length()>0){
				// Only the first character matters and it is case-sensitive. For example, "1" or
				// "x" gives 100, and an empty value is skipped.
				int type = text.charAt(0);
				if(type=='i'){
					type = 102;
				}else if(type=='I'){
					type = 103;
				}else if(type=='a'){
					type = 105;
				}else if(type=='A'){
					type = 107;
				}else{
					type = 100;
				}
				css.listStyleType = (byte)type;
			}
			break;
		}
		case 64:{
			apply_direction(e, css);
			apply_text_align(e, css);
			break;
		}
		case 79:{
			text = e.getAttribute(11);
			if(text!=null){
				css.background_image = text;
				css.background_image_url = text;
			}
			apply_direction(e, css);
			apply_width_height(e, css, zoom);
			apply_block_align(e, css);
			apply_bgcolor(e, css);
			// An explicit spacing attribute that fails to parse leaves spacing unchanged. With no
			// attribute, non-synthetic tables get 3 on both axes, and this value is not scaled by
			// zoom.
			if(e.getAttribute(15)!=null){
				int spacing = parse_length(e, 15, zoom);
				if(spacing>=0){
					css.border_spacing_x = spacing;
					css.border_spacing_y = spacing;
				}
			}else if(!e.getSynthetic()){
				css.border_spacing_x = 3;
				css.border_spacing_y = 3;
			}
			int border = 0;
			text = e.getAttribute(13);
			if(text!=null){
				// An absent attribute gives border 0. A present value that is not a non-negative
				// integer counts as 1, so "yes" becomes 1. All four sides get style 155 and this
				// unscaled width even when it is 0.
				border = CSSUtil.parseInt(text, -1);
				if(border<0){
					border = 1;
				}
			}
			css.border_top_style = 155;
			css.border_bottom_style = 155;
			css.border_left_style = 155;
			css.border_right_style = 155;
			css.border_top_width = border;
			css.border_bottom_width = border;
			css.border_left_width = border;
			css.border_right_width = border;
			break;
		}
		case 80:
		case 83:
		case 85:{
			apply_text_align(e, css);
			apply_v_align(e, css, 113);
			break;
		}
		case 81:
		case 84:{
			text = e.getAttribute(11);
			if(text!=null){
				css.background_image = text;
				css.background_image_url = text;
			}
			text = e.getAttribute(67);
			if(text!=null){
				// Any value of attribute 67 sets bit 8 of misc, including an empty one.
				css.misc |= 8;
			}
			apply_direction(e, css);
			apply_text_align(e, css);
			apply_v_align(e, css, 113);
			apply_width_height(e, css, zoom);
			apply_bgcolor(e, css);
			// border and padding of a cell are taken from the enclosing table
			DElement table = (DElement)e.getParentDNode().getParentDNode().getParentDNode();
			// The cell expects three element ancestors up to the table and a parent box with two
			// box ancestors. A table border of any positive width gives the cell a 1-pixel border
			// on every side.
			text = table.getAttribute(13);
			int length = 0;
			if(text!=null){
				length = CSSUtil.parseInt(text, -1);
				if(length<0){
					length = 1;
				}
			}
			if(length>0){
				css.border_top_style = 154;
				css.border_bottom_style = 154;
				css.border_left_style = 154;
				css.border_right_style = 154;
				css.border_top_width = 1;
				css.border_bottom_width = 1;
				css.border_left_width = 1;
				css.border_right_width = 1;
				CSSBox tableBox = parentBox.getParentBox().getParentBox();
				// The border colour comes from the table box's background, and when that is null
				// the cell's border colours are left as they are.
				Color color = tableBox.css.background_color;
				if(color!=null){
					css.border_top_color = color;
					css.border_bottom_color = color;
					css.border_left_color = color;
					css.border_right_color = color;
				}
			}
			// Padding comes from the table's attribute 14 and applies to all four sides; absent or
			// unparseable values leave cell padding unchanged.
			length = parse_length(table, 14, zoom);
			if(length>=0){
				css.padding_top = length;
				css.padding_bottom = length;
				css.padding_left = length;
				css.padding_right = length;
			}
			break;
		}
		case 87:{
			apply_text_align(e, css);
			apply_v_align(e, css, 113);
			apply_bgcolor(e, css);
			break;
		}
		case 93:{
			apply_width_height(e, css, zoom);
			apply_bgcolor(e, css);
			break;
		}
		case 95:{
			// Sets bit 4 of misc unconditionally; no attribute is read.
			css.misc |= 4;
			break;
		}
		default:
			break;
	}
   }

	private static void apply_direction(DElement e, CSSAttribs css) {
		String text = e.getAttribute(37);
		if(text != null){
			// Values other than rtl and ltr leave directionFlag unchanged.
			if(text.equalsIgnoreCase("rtl")) {
				css.directionFlag = 1;
			}else if(text.equalsIgnoreCase("ltr")) {
				css.directionFlag = 2;
			}
		}
	}
	
	private static void apply_text_align(DElement e, CSSAttribs css) {
		String text = e.getAttribute(6);
		if(text != null){
			// Unlike the other helpers, any present but unrecognized value falls back to 1. For
			// example, justify gives left alignment.
			if(text.equalsIgnoreCase("right")) {
				css.text_align = 3;
			}else if(text.equalsIgnoreCase("center") || 
				  text.equalsIgnoreCase("middle")) {
				css.text_align = 2;
			}else{ // left
				css.text_align = 1;
			}
		}
	}
	
	/**
	 * attrId selects which attribute is read, so one element can be checked against several;
	 * unrecognized values leave vertical_align_type unchanged.
	 */
	private static void apply_v_align(DElement e, CSSAttribs css, int attrId) {
		String text = e.getAttribute(attrId);
		if(text != null){
			if(text.equalsIgnoreCase("top")) {
				css.vertical_align_type = 16;
			}else if(text.equalsIgnoreCase("bottom")) {
				css.vertical_align_type = 17;
			}else if(text.equalsIgnoreCase("middle")) {
				css.vertical_align_type = 144;
			}else if(text.equalsIgnoreCase("baseline")) {
				css.vertical_align_type = 140;

			}
		}
	}

	private static void apply_table_correction(DElement e, CSSAttribs css, CSSBox box) {
		boolean inside_row_cell = false;
		CSSBox up = box;
		// The walk starts at box itself and covers every ancestor. When any of them is a cell box,
		// the element takes its parent box's vertical alignment.
		while(up!=null) {
			if(up instanceof TableCellBox) {
				inside_row_cell = true;
			}

			up = up.parentBox;
		}

		if(inside_row_cell) {
			css.vertical_align_type = box.css.vertical_align_type;
		}
	}

	private static void apply_block_align(DElement e, CSSAttribs css) {
		String text = e.getAttribute(6);
		if(text != null){
			// Left and right set float bits 1 and 2, and center sets bit 0x40 of misc. Other
			// values change nothing, unlike apply_text_align.
			if(text.equalsIgnoreCase("right")) {
			   	css.do_floats |= 2;
			}else if(text.equalsIgnoreCase("left")) {
			   	css.do_floats |= 1;
			}else if(text.equalsIgnoreCase("center")) {
				css.misc |= 0x40;
			}
		}
	}
	
	private static void apply_width_height(DElement e, CSSAttribs css, int zoom) {
        int length;
        length = parse_length(e, 119, zoom);
        // A non-negative length clears the percentage bit so a flag left from earlier cannot
        // survive. Because parse_length returns negatives unscaled, a parsed -50 becomes width 50
        // with bit 0x100000 set; height uses bit 8 the same way.
        if(length>=0) {
            css.width = length;
            css.percentage_flag &= ~0x100000;
        }else if(length!=Integer.MIN_VALUE) {
            // negative size is always a percent
            css.width = -length;
            css.percentage_flag |= 0x100000;
        }
        length = parse_length(e, 45, zoom);
        if(length>=0) {
            css.height = length;
            css.percentage_flag &= ~8;
        }else if(length!=Integer.MIN_VALUE) {
            // negative size is always a percent
            css.height = -length;
            css.percentage_flag |= 8;
        }
	}
	
	private static void apply_vspace_hspace(DElement e, CSSAttribs css, int zoom) {
        int length;
        length = parse_length(e, 48, zoom);
        // Only positive lengths apply, so zero or percentage values leave padding unchanged.
        // Attribute 48 sets the horizontal sides and 118 the vertical ones.
        if(length>0) {
            css.padding_right = length;
            css.padding_left = length;
        }
        length = parse_length(e, 118, zoom);
        if(length>0) {
            css.padding_bottom = length;
            css.padding_top = length;
        }
	}
	private static void apply_bgcolor(DElement e, CSSAttribs css) {
		// The whole attribute text is parsed as one colour; a null result leaves background_color
		// as it was.
		String text = e.getAttribute(12);
		if(text != null) {
			char[] chars = text.toCharArray();
			Color color = CSSUtil.parseColor(chars, 0, chars.length);
			if(color!=null) {
				css.background_color = color;
			}
		}
	}

	private static void apply_text_color(DElement e, CSSAttribs css, int attr_name) {
		// attr_name selects which attribute holds the foreground colour; an unparseable value
		// leaves css.color unchanged.
		String text = e.getAttribute(attr_name);
		if(text != null) {
			char[] chars = text.toCharArray();
			Color color = CSSUtil.parseColor(chars, 0, chars.length);
			if(color!=null) {
				css.color = color;
			}
       	}
	}
	/**
	* Transforms length value to device pixels.
	*/
	private static int parse_length(DElement e, int attr_name, int zoom) {
        // Positive values are multiplied by zoom and shifted right by 8 bits, with a floor of 1.
        // For example, 10 at zoom 384 gives 15, and 1 at zoom 128 gives 0, which is raised to 1.
        // Zero and negative values are returned unscaled, while an absent or unparseable attribute
        // gives Integer.MIN_VALUE.
        String text = e.getAttribute(attr_name);
        if(text!=null) {
            int value = CSSUtil.parseLength(text);
            if(value!=Integer.MIN_VALUE) {
                if(value>0) {
                    value = (value * zoom) >> 8;
                    if(value<1) {
                        value = 1;
                    }
                }
                return value;
            }
        }
		return Integer.MIN_VALUE;
	}
}
