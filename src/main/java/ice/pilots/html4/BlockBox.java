package ice.pilots.html4;

import ice.debug.Debug;
import ice.util.Defs;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * <p>This boxing class augments the basic CSSBoxes lacking 
 *   block-like behaviour</p>
 *
 */

class BlockBox extends InlineBox {
  /** 
      this is true if all children are block-level boxes
  */
  protected boolean isPureBlock = false;

  // anonymous block collecting the inline children that follow block children;
  // reset as soon as another child is added directly
  private BlockBox lastAnon = null;

  /**
   * Offsets within one line entry in lines. Each entry takes LINE_BLOCK_SIZE ints, and entry k
   * starts at k*LINE_BLOCK_SIZE.
   */
  static final int CHUNK_X_OFFSET = 0;
  static final int SCREEN_X_OFFSET = 1;
  static final int LINE_HEIGHT_OFFSET = 2;

  protected static final int LINE_BLOCK_SIZE = 3;
  protected static final int LINE_ARRAY_SIZE = 10;

  /**
     in order to save memory allocation calls in cases where formatting chunks are
     really small, we hold chunk values in a list of "lines". each entry in this list
     describes a chunk and has a pre-determined format;
     <p>
     subfield: meaning:<br>
     ---------------------<br>
     0         x position of the chunk's beginning inside the text flow<br>
     1         calculated (on-the-fly) X coordinate of the upper-left<br>
               corner of this line<br>
     2		the calculated height of this line<br>
  */
  protected int[] lines = new int[24];
  /**
   * One LineBox per text line recorded by recordLineChunk, filled up to _lineBoxIndex and doubled
   * when full.
   */
  protected LineBox[] _lineBoxArray = new LineBox[LINE_ARRAY_SIZE];
  
  /** 
      current size of the "lines" array <br>
  */
  protected int sizeLines = 0;
  
  /** 
      how many separators we skipped total
  */
   protected int totalSkipped;


  protected int _lineBoxIndex;

  BlockBox  markerBefore; 

  /**
	  This is used during layout -- during layout with floaters only
   */
  private FloatManager curFloatManager; 

  /**
	  Some debugging/tracking counts
  */
  protected static final int _passes = 0, _expansions = 0;

  private static ExternalCSSBoxAssist runtimeExtension;
  
  static {
  String extensionClass = Defs.property("ice.pilots.html4.GraphicExtension");
  if (extensionClass != null)
  {
  	try {
  		Class addon = Class.forName(extensionClass);
  		runtimeExtension = (ExternalCSSBoxAssist) addon.newInstance();
  	    }  catch (Exception e) {
  			Debug.p("Exception occured loading graphic extension class:"+e);
  		}
  }
  }
  
  /**
	 Constructs a block box 

	 @param element source element
	 @param css CSS attributes
	 @param cssLayout the layout this box belongs to
	 @param dynamic flag
  */
  BlockBox(DElement element, CSSAttribs css, CSSLayout cssLayout, byte dynamic) {
    super(element, css, cssLayout, dynamic); 
  }

  /**
	 gets rid of any references to objects to help gc
  */
  void dispose() {
    markerBefore = null;
    super.dispose();
  }

  void propagateVisibility(short visibility, boolean self) {
    super.propagateVisibility(visibility, self);
    if (markerBefore != null)
      markerBefore.propagateVisibility(visibility, self);
  }

  int getType() {
    return 1;
  }

  // If this box is the block container, it describes the block level children in it; if not, then it describes the inline flow 
  //  thru children.  In this method we manage the hierarchy occuring when there is a mixture of block and non block level children
  CSSBox addChild(CSSBox box) {
    // A block child turns this box into a block container. Inline children collected so far are
    // moved into one anonymous block that shares this box's element and gets a copy of its
    // attributes with display 41.
    if (box.getType() == 1) {
      if (!isPureBlock) {
	if (first != null) {
//    Any mixture of block level and non-block
//    level children in a parent causes
//    the parent to become a block container. We mostly
//    do this, with the exception of deferring the 
//    wrapping of inline boxes behind block elements
//    in order to possibly ignore them if they are implicit
//    white space.
//    
	  // add an anonymous block container to hold previous children:
	  CSSAttribs a = new CSSAttribs(cssLayout.sdata,css);
	  a.display = 41; 
	  BlockBox anon = new BlockBox(element, a, cssLayout,(byte)0);
	  anon.first = first;
	  anon.last = last;
	  // Moved children must point at their new parent, or walks up parentBox would skip the
	  // wrapper.
	  for (CSSBox b = first; b != null; b = b.next) {
	    b.setParentBox(anon);
	  }
	  first = last = null;
	  super.addChild(anon);
	}
	isPureBlock = true;
      }
    } else if (box.getType() != 2) {	
      // ignore single-space text nodes where they would only add empty lines
      if (isPureBlock && lastAnon == null || first == null) {
	DNode tmp = box.getDomNode();
	if (tmp != null &&
	    tmp.getNameId() == 92) {
	  DTextNode tmp2 = (DTextNode) tmp;
	  if (tmp2.text.length == 1 && tmp2.text[0] == ' ') {
	    return this;
	  }	
	}	    
      }
      if (isPureBlock) {
	// add an anonymous block container to hold subsequent children:
	if (lastAnon == null) {
	  CSSAttribs a = new CSSAttribs(cssLayout.sdata,css);
	  a.display = 41; 
	  lastAnon = new BlockBox(element, a, cssLayout,(byte)0);
	  super.addChild(lastAnon);
	}
	lastAnon.addChild(box);
	return this;
      }
    }
    // Any child added directly ends the current anonymous block, so later inline children go into
    // a new one after it and document order is kept.
    lastAnon = null;
    super.addChild(box);
    return this;
  }

  // method measures the total available X area, i.e. the maximum area that can accomodate
  // this block box. In making this calculation we need to consider that child floaters can
  // displace text and perhaps take up multiple lines.  additionally, we need to consider
  // that some boxes are clear of the floaters
  /**
	 this method calculates minimum and maximum widths for given box
*/

  void calcMinMaxWidths() {
    // Acts as a cache: after one pass minWidth is at least 1, so later calls return at once until
    // minWidth is reset to 0 or less.
    if (minWidth > 0) {
      return;
    }
    if (markerBefore != null) {
      markerBefore.calcMinMaxWidths();
    }

    // NOTE: block boxes never had natural widths; 
    // we start from a width of 1:

    maxWidth = 1;
    minWidth = 1;
      
    // process padding and border widths
    int leftX  = css.border_left_width  + css.padding_left;
    int rightX = css.border_right_width + css.padding_right;

    // if the explicitly set width is specified and it remains
    // a fixed number of pixels, it will be an aribter for minimum and
    // and maximum widths:

    int presetWidth = 0;
    if (css.width != -123456 && (css.percentage_flag&0x100000) == 0) {
      presetWidth = css.width;
    }
    // CASE 1: no numerical text content (caused by children which are block elements)
    //
    // here the MINIMUM and the MAXIMUM widths are determined by the widest children:

    if (isPureBlock) {

      for (CSSBox bb = first; bb != null; bb = bb.next) {
	CSSBox b = bb;
	if (b.getType() == 2) {
  	  b = ((FloatBox) b).getBlock();
	}
	b.calcMinMaxWidths();
	int t = 0;
	if (b.css.margin_left != -123456 && (b.css.percentage_flag&0x80) == 0) {
	  t += b.css.margin_left;
	} 
	if (b.css.margin_right != -123456 && (b.css.percentage_flag&0x100) == 0) {
	  t += b.css.margin_right;
	}
	if (b.minWidth+t > minWidth) {
	  minWidth = b.minWidth+t;
	}
	if (b.maxWidth+t > maxWidth) {
	  maxWidth = b.maxWidth+t;
	}
      }
     if (presetWidth > 0) {

       // NOTE:
       // presets don't apply to table cells
       if (this instanceof TableCellBox) {
         // Table cell presets only raise maxWidth and never change minWidth.
         if (presetWidth >= this.minWidth) {
           this.maxWidth = presetWidth;
        } else {
          this.maxWidth = this.minWidth;
        }
      } else if (presetWidth >= this.minWidth) {
        this.minWidth = presetWidth;
        if (presetWidth > this.maxWidth) {
          this.maxWidth = presetWidth;
	}

      } else  {

	// preset width is too narrow to accomodate 
	// all children: widen it to the minimum
	   this.css.width = this.minWidth; 
      }
    }

    // ensures that for block elements there's no maxWidth smaller than minWidth
    // e.g. this happens if the TextBox always uses the minWidth as it's maxWidth
    if (minWidth > maxWidth) {
      maxWidth = minWidth;
    }
    minWidth += leftX + rightX;
    maxWidth += leftX + rightX;
    if ((css.misc&8) != 0) {
      // if the width was specified using pixels and not percents, the
      // minimum size and the maximum size are exclusive.
      minWidth = maxWidth;
    }
    return;
  }

    // CASE 2: numerical text content
    //
    // here we must analyze character chunk boundaries
    // in order to determine maximum width:

    calcBreaks();
    // Grows the shared break buffer by doubling, or to numBreaks+1 if doubling is not enough, and
    // never below 10. Example: length 8 and 20 breaks give 21.
    if (numBreaks >= cssLayout.breaks.length) {
      int N = cssLayout.breaks.length*2;
      if (numBreaks >= N) {
        N = numBreaks+1;
      }
      if (N < 10) {
        N = 10;
      }
      cssLayout.breaks = new int[N];
    }	

    int[] breaks = cssLayout.breaks;
    getBreaks(breaks, 0);

    // Example: breaks 30, -50, 80 with totalWidth 100. maxWidth is the widest stretch between
    // forced breaks, 50. minWidth is the widest stretch between any breaks, 30, then lowered to 29
    // because maxWidth differs from totalWidth.
    if (numBreaks > 0) {
      int start = 0;
      int i = 0;
      for (i = 0; i<numBreaks; i++) {
	if (breaks[i] < 0) { // -1 break
	  int w = -breaks[i] - start;
	  if (w > maxWidth) {
	    maxWidth = w;
	  }
	  start = - breaks[i];
	}
      }
      if (totalWidth - start > maxWidth) {
	maxWidth = totalWidth - start;
      }

      int prevBreak = breaks[0];
      if (prevBreak < 0) {
	prevBreak = -prevBreak;
      }
      minWidth =  prevBreak;
      
      for (i = 1; i<numBreaks; i++) {
	int t = breaks[i];
	if (t < 0) {
	  t = -t;
	}
	if (t - prevBreak > minWidth) {
	  minWidth = t - prevBreak;
	}
	prevBreak = t;
      }
      if (totalWidth - prevBreak > minWidth) {
	minWidth = totalWidth - prevBreak;
      }

      if (maxWidth != totalWidth) {
	// We need to keep at least one space
	// in order to distinguish maxWidth from minWidth
	minWidth--;
      }

    } else {
      if (totalWidth >  minWidth) {
	minWidth = maxWidth = totalWidth;
      }
    }

    // walk all descendants of this box; floaters may widen the minimum

    CSSBox b = first; 

    // Iterative depth-first walk over all descendants: it descends first, then takes the next
    // sibling, then climbs parents until one has a sibling. It stops when the climb returns to
    // this box.
    while (b != null) {
      if (b.getType() == 2) {
        CSSBox block = ((FloatBox) b).getBlock();
        block.calcMinMaxWidths();
        if (block.minWidth > minWidth) {
          minWidth = block.minWidth;
	}
      }  
      if (b instanceof InlineBox) {
	// descend into children first
	InlineBox ib = (InlineBox) b;
	if (ib.first != null) {
	  b = ib.first;
	  continue;
	}
      }
      if (b.next != null) {
	b = b.next;
	continue;
      }

      b = b.parentBox;
      while (b != this && b.next == null) {
        b = b.parentBox;
      }
 
      if (b == this) {
	break;
      }
      b = b.next;
    }

    if (presetWidth > 0) {

      // NOTE:
      // presets don't apply to table cells
      if (this instanceof TableCellBox) {
        if (presetWidth >= this.minWidth) {
          this.maxWidth = presetWidth;
        } else {
          this.maxWidth = this.minWidth;
        }
      } else if (presetWidth >= this.minWidth) {
        this.minWidth = presetWidth;
        if (presetWidth > this.maxWidth) {
          this.maxWidth = presetWidth;
	}
      } else if ((css.misc&0x80) == 0) {
	// preset width is too narrow to accomodate 
	// all text. consider it purely advisory
	css.width = -123456; 
      }
    }

    // ensures that for block elements there's no maxWidth smaller than minWidth
    // e.g. this happens if the TextBox always uses the minWidth as it's maxWidth
    if (minWidth > maxWidth) {
      maxWidth = minWidth;
    }
    minWidth += leftX + rightX;
    maxWidth += leftX + rightX;
    if ((css.misc&8) != 0) {
      // if the width was specified using pixels and not percents, the
      // minimum size and the maximum size are exclusive.
      minWidth = maxWidth;
    }
    return;
  }

  /**
  * Performs the actual layout; allocates items to lines, calculates line heights, widths, coordinates
  * etc
  *
  */
  public void layout(int parentContentWidth, int parentContentHeight, FloatManager m) {
    curFloatManager = m;

    // STEP 1: width:

    // relay the down width:

    int leftX  = css.border_left_width  + css.padding_left;
    int rightX = css.border_right_width + css.padding_right;
    
    // enable calculation methods using this box's metrics:

    int m1=0, m2=0; // left and right margins

    if (css.position == 6) {
	// this positioning takes the whole parent content width
	width = parentContentWidth;
    } else if (css.width == -123456 || css.display == 54) {
        // calculate automatically
      
      if (css.margin_left == -123456 && css.margin_right == -123456)
      { // both margins set to "auto"
        // special case
         width = parentContentWidth;
      } 
      else
      {
        // calculate the margins based on the maximum width of this block
        if (css.margin_left != -123456)
        {
          m1 = css.margin_left;
          if ( (css.percentage_flag&0x80) != 0) {
            m1 = (m1*parentContentWidth)/100;
  	      }
        }
        if (css.margin_right != -123456)
        {
          m2 = css.margin_right;
          if ( (css.percentage_flag&0x100) != 0) {		
            m2 = (m2*parentContentWidth)/100;
          }
        }
        width = parentContentWidth - m1 - m2;
      }

      // With floats flagged, a box wider than its content's maxWidth is shrunk to maxWidth, and
      // the freed space goes into the right margin.
      if ((css.do_floats&3) != 0 && width > maxWidth) {
        // fit our floaters *nicely*
        m2 += (width-maxWidth);
        width = maxWidth;
      }
    } 
    else if ((css.percentage_flag&0x100000) != 0)
    {
      // width given in percents of the parent content width
      width = leftX+rightX+css.width*parentContentWidth/100;

      if (css.margin_left == -123456 && css.margin_right == -123456) {
	// center this box
	m1 = m2 = (parentContentWidth - width)/2;
      } else {
	if (css.margin_left != -123456) {
	  m1 = css.margin_left;
	}
	if (css.margin_right != -123456) {
	  m2 = css.margin_right;
	}
	// Slack goes to the right margin. Example: parent 600, width 400 and left margin 50 give a
	// right margin of 150. Overflow is taken from the right margin first, then the left.
	if (width+m1+m2 < parentContentWidth) {
	  m2 = parentContentWidth-width-m1;
	} else if (width+m1+m2 > parentContentWidth) {
	  if (width >= parentContentWidth) {
	    m1 = m2 = 0;
	  } else if (width+m1 >= parentContentWidth) {
	    m2 = 0;
	    m1 = parentContentWidth-width;
	  } else {
	    m2 = parentContentWidth-width-m1;
	  }
	}
      }
      if (width < minWidth) {
	m2 -= minWidth-width;
	width = minWidth;
      }
    }
    else 
    {
      width = css.width+leftX+rightX;
      if (width < minWidth) {
	width = minWidth;
      }

      if (css.margin_left == -123456 && css.margin_right == -123456) {
	// center this box
	m1 = m2 = (parentContentWidth - width)/2;
      } else {
	if (css.margin_left != -123456) {
	  m1 = css.margin_left;
	}
	if (css.margin_right != -123456) {
	  m2 = css.margin_right;
	}
	if (width+m1+m2 < parentContentWidth) {
	  m2 = parentContentWidth-width-m1;
	} else if (width+m1+m2 > parentContentWidth) {
	  // we gave in to padding -- need to backtrack
	  if (width >= parentContentWidth) {
	    // A box that is too wide and whose min and max widths are equal keeps a zero left margin.
	    // The right margin turns negative so the sum still equals the parent width.
	    if (this.minWidth == this.maxWidth) { 
	      m1 = 0;
	      m2 = parentContentWidth-width-m1;
	    }
	    else {
	      m1 = m2 = 0;
	    }
	  } else if (width+m1 >= parentContentWidth) {
	    m2 = 0;
	    m1 = parentContentWidth-width;
	  } else {
	    m2 = parentContentWidth-width-m1;
	  }
	}
      }
    }

    ox += m1;
    // Shifts the float manager into this box's content area. The call at the end of layout must
    // undo it exactly, so no return may be added between them.
    m.translate(m1+leftX,-m2-rightX);

    // STEP 2: height:
		
    // process padding and border heights

    int topY    = css.border_top_width    + css.padding_top;
    int bottomY = css.border_bottom_width + css.padding_bottom;
    int reqHeight = -1; // -1 means no explicitely specified height

    // if the explicitly set height is specified and it remains
    // a fixed number of pixels, it will be an aribter for minimum and
    // and maximum heights:

    if (css.height != -123456) {
      if ((css.percentage_flag&8) != 0) {
	// we have a special case. A table cell only does % heights
	// when an enclosing table has an explicit height.

	if (this instanceof TableCellBox) {
	  CSSBox determiningParent = null;
	  // The loop keeps going to the root, so the outermost enclosing TableBox decides whether a
	  // percentage height applies.
	  for (CSSBox pbx = this.parentBox; pbx != null; pbx = pbx.parentBox) {
	    if (pbx instanceof TableBox) determiningParent = pbx;
	  }
	  if (determiningParent != null && determiningParent.css.height != -123456) {
	    if (parentContentHeight >= 0 ) {
	      reqHeight = (css.height*parentContentHeight)/100;
            }
	  }
	} else if (parentContentHeight > 0) {
	  reqHeight = (css.height*parentContentHeight)/100;
	}
      } else {
	reqHeight = css.height;
      }
    }

    sizeLines = 0;
    _lineBoxIndex = 0;

    // first scenario: block flow

    if (isPureBlock) {

      int contentWidth = width - leftX - rightX; // assume w/o floaters...
      height = topY;  // accumulates the height

      m.advance(topY);

      // Vertical margins collapse: the gap between siblings is the larger of the previous bottom
      // margin and the next top margin. Example: bottom 20 and top 10 give a gap of 20. Negative
      // bottom margins count as 0.
      int v_margin = 0;
      for (CSSBox b = first; b != null; b = b.next) {
	// check if the given box has no relation to floaters ahead:


	if (b.getType()==2) {
	  CSSBox fb = ((FloatBox) b).getBlock();
	  addFloater(fb);
	  if (m.canPosition(fb.width)) {
	    m.advance(0);
	  } else {
	    fb.oy += height;
	  }
	  // floaters don't get placed here
	  continue;
	} else {
	  if ((b.css.do_floats&4) != 0) {
	    height += m.clearLeft();
	  }
	  if ((b.css.do_floats&8) != 0) {
	    height += m.clearRight();
	  }
	}
	int aw = contentWidth;
	if (m.hasActiveFloaters()) {
	  aw = m.getAvailableWidth();
	}
	if (aw > contentWidth) {
	  aw = contentWidth;
	}
	if (v_margin < b.css.margin_top) {
	  v_margin = b.css.margin_top;
	}
	height += v_margin;
	m.advance(v_margin); 
	b.oy = height;
	b.ox = leftX;

	// resolve margins:
	int ref_height = reqHeight;
	if (ref_height < 0) {
	  ref_height = parentContentHeight;
	}
	// The reference height for children excludes this box's own vertical margins, padding and
	// borders.
	ref_height -= css.margin_top;
	ref_height -= css.margin_bottom;
	b.layout(contentWidth, ref_height - topY - bottomY, m);

	if (b instanceof TableBox) {
	  if (b.width < aw) {
	    if (css.text_align == 2 || 
		(b.css.misc&0x40) != 0) {
	      b.ox += (aw-b.width)/2;
	    } else if (css.text_align == 3) {
	      b.ox += aw-b.width;      
	    }
	  }
	}

	// A negative top margin pulls the child up over the preceding content. Both the child's oy and
	// the running height are reduced.
	if (b.css.margin_top < 0 && b.css.margin_top != -123456) {
	    // negative top margin
	    b.oy += b.css.margin_top;
	    height += b.height + b.css.margin_top;
	    m.advance(b.css.margin_top);
	} else {
	    height += b.height;
	}

	if (b.css.margin_bottom >= 0) {
	  v_margin = b.css.margin_bottom;
	} else {
	  v_margin = 0;
	}
      }
	height += v_margin;
	m.advance(v_margin);

    } 

    // second scenario: inline flow

    else {

      // step 1: get exact number of lines; to do this we 
      // must scan thru the text chunks, devise soft
      // (between-word) and hard (forced) breaks:
  
      int ref_height = reqHeight;
      if (ref_height < 0) {
	ref_height = parentContentHeight;
      }

      // The width is narrowed to the content width only for the duration of calcBreaks and
      // restored right after. The height set here is overwritten with topY before lines start to
      // accumulate.
      this.height = ref_height - topY - bottomY;
      this.width -= leftX + rightX;
      calcBreaks();
      this.width += leftX + rightX;

      // step 2: allocate items to lines

      int startPos    = 0; // x position of first interesting character in the leftovers for current line
      int breakIdx    = 0;
      int lineStartBreakIdx = 0;

      // prepare to cycle
      height = topY;
      m.advance(topY);
      int n = numBreaks;
      // One extra slot holds totalWidth, so the last chunk always ends at the end of the flow and
      // the loop's final index emits the last line.
      int[] breaks = new int[n+1];
      getBreaks(breaks, 0);
      breaks[n] = totalWidth;
      lastProcessedChild = null;
      lastPosition = 0;
      totalSkipped = 0;
      // Line breaking loop. breaks holds x positions in the text flow, and a negative entry marks
      // a forced break at its absolute value. startPos is where the current line begins, and
      // lineStartBreakIdx is where to restart when recordLineChunk asks for a rollback because new
      // floaters narrowed the line.
      while (breakIdx <= n) 
      {
        int pos = breaks[breakIdx]; 
        if (pos < 0) 
        {
          // this was a -1 separator (forced break): 
          pos = -pos;
          // does the current word fit? If not, break before it
          if (pos - startPos > m.getAvailableWidth()+1) 
          {
	    int br = breakIdx;
	    if (br > 0) { // there are previous words to check
	    	int temp = breaks[br-1]; // get the end of PREVIOUS word
			if (temp<0) temp = -temp; // its a -1 seperator
	    	if (startPos != temp) { // break normally before the current word
	    		breakIdx--;
	    		pos = temp;
			}
			}
          }
			// A true result means floaters appeared while measuring this chunk and nothing was
			// recorded. Resetting to lineStartBreakIdx re-flows the same words against the new
			// available width.
			if (recordLineChunk(startPos, pos)) { // request rollback
		    	breakIdx = lineStartBreakIdx;
			} else {
	    	startPos = pos; // move to next word
	    	breakIdx++;
	    	lineStartBreakIdx = breakIdx;
			}
        } 
        else if (pos - startPos > m.getAvailableWidth()) 
        {
	  // wrap the current word to next line 

	  int br = breakIdx;
	  if (br > 0) { // there are previous words to check

	    int temp = breaks[br-1]; // get the end of PREVIOUS word

	    if (temp<0) temp = -temp; // its a -1 seperator
	    if (startPos != temp) { // break normally before the current word

	      pos = temp;
	      br--; // br is the index of the previous word
	    }
	  }
	  // No earlier break exists on this line, so the word cannot be split. With floaters present
	  // it moves down past them: an empty entry of height a is recorded with no LineBox, and
	  // breakIdx is left alone so the word is tried again below.
	  if (br == breakIdx && m.hasActiveFloaters()) {

	    // since we have no break at all ahead, skip till floaters over
							
	    int a = m.skipTill(pos-startPos);
	    if (this.sizeLines + LINE_BLOCK_SIZE + 1 > lines.length) {
	      int[] tmp = new int[lines.length*2];
	      System.arraycopy(lines, 0, tmp, 0, lines.length);
	      lines = tmp;
	    }
	    lines[this.sizeLines + CHUNK_X_OFFSET] = startPos; 
	    lines[this.sizeLines + SCREEN_X_OFFSET] = 0;
	    lines[this.sizeLines + LINE_HEIGHT_OFFSET] = a;
	    this.height += a;
	    this.sizeLines += LINE_BLOCK_SIZE;
	  } else {
	    if (recordLineChunk(startPos, pos)) { // request rollback
		    breakIdx = lineStartBreakIdx;
	    } else {
		    startPos = pos; // move to next word
		    breakIdx = br+1;
		    lineStartBreakIdx = breakIdx;
	    }
	  }
        } else {
	  // A word that fits only extends the current line. A line is emitted here only at the final
	  // entry, the appended totalWidth.
	  if (breakIdx == n) {
	    if (recordLineChunk(startPos, pos)) {
	      breakIdx = lineStartBreakIdx;
	    } else {
	      breakIdx++;
	    }
	  } else {
	      breakIdx++;
          }
        }
      } // while
      // Sentinel: every line entry can read the next entry's chunk x as its end position.
      // findAbsolutePosition, getBoxAt, paint and recordBoundingBoxForInline rely on it, which is
      // why every growth check reserves one extra int.
      lines[this.sizeLines + CHUNK_X_OFFSET] = totalWidth; 
      // Shrinks the array when less than half of it is used and it has grown past the initial 24.
      // The copy keeps everything up to and including the sentinel.
      if (this.sizeLines +  LINE_BLOCK_SIZE +1 < lines.length/2 && lines.length > 24) {
	int[] tmp = new int[lines.length/2];
	System.arraycopy(lines, 0, tmp, 0, this.sizeLines+CHUNK_X_OFFSET+1);
	lines = tmp;
      }
    } //else block

    height += bottomY;
    m.advance(bottomY);


    // Clamps the size to any explicitly set width and height. paint clips such boxes to width by
    // height.
    if ((css.misc&0x80) != 0) {
      this.width = (css.width != -123456 && css.width < this.width) ? css.width : this.width;
      this.height = (css.height != -123456 && css.height < this.height) ? css.height : this.height;
    } else if (reqHeight >= 0 && reqHeight > this.height && 
	(parentBox == null   || !(parentBox instanceof TableCellBox)|| 
	 (css.percentage_flag&8) == 0)) 
    {
      m.advance(reqHeight - this.height);
      if (this instanceof TableCellBox) {
	// remember the cell's actual content height
	((TableCellBox) this).tbc_height = this.height;
      }
      this.height = reqHeight;
    }

    m.translate(-m1-leftX, m2+rightX);
    curFloatManager = null;

    // The marker gets its own float manager and is laid out at its own max width. It sits right of
    // the box when directionFlag is 1 and otherwise ends just left of x 0.
    if (markerBefore != null) {
      FloatManager fm = new FloatManager(0, markerBefore.maxWidth);
      markerBefore.layout(markerBefore.maxWidth, -1, fm);
      if (css.directionFlag == 1) {
        markerBefore.ox = this.ox + this.width + 5;
      } else {
        markerBefore.ox = - ((BlockBox) markerBefore).width;
      }
      markerBefore.oy = 0;
    }

    if (element != null && element.tagId == 42) {
      int contentWidth = width - leftX - rightX; // assume w/o floaters...
      if (css.text_align == 3 && this.width < parentContentWidth ) {
	this.ox += parentContentWidth - this.width;
      }
      else if (css.text_align == 2 &&  this.width < parentContentWidth) {
	this.ox += (parentContentWidth - this.width)/2;
      }
    }

  }
	
  /**
   * Records one text line from pxStartPos to pxEndPosition. It returns true, recording nothing,
   * when measuring the chunk registered new floaters. lastProcessedChild and lastPosition are then
   * reset so the chunk is measured afresh on the retry.
   */
  private final boolean recordLineChunk(int pxStartPos, int pxEndPosition) {
    int chunkWidth = pxEndPosition - pxStartPos;
    // record this.height of this line
    LineBox line = new LineBox();
    long result = getChunkDescentAscent(pxStartPos, chunkWidth, line);

    if (curFloatManager.containsNewFloaters()) {
      curFloatManager.advance(0);
      lastProcessedChild = null;
      lastPosition = 0;
      return true;
    }

    if (this.sizeLines + LINE_BLOCK_SIZE + 1 > lines.length) {
      int[] tmp = new int[lines.length*2];
      System.arraycopy(lines, 0, tmp, 0, lines.length);
      lines = tmp;
    }

    if (_lineBoxIndex == _lineBoxArray.length) {
      LineBox[] newArray = new LineBox[_lineBoxArray.length*2];
      System.arraycopy(_lineBoxArray, 0, newArray, 0, _lineBoxArray.length);
      _lineBoxArray = newArray;
    }
    

    int ax = curFloatManager.getAvailableX();
    int aw = curFloatManager.getAvailableWidth();
		
    lines[this.sizeLines + CHUNK_X_OFFSET] = pxStartPos; 
    // calculate absolute line alignment:
    if (css.text_align == 3 && chunkWidth < aw ) {
      lines[this.sizeLines + SCREEN_X_OFFSET] = ax+aw-chunkWidth;
    }
    else if (css.text_align == 2 &&  chunkWidth < aw) {
      lines[this.sizeLines + SCREEN_X_OFFSET] = ax+(aw-chunkWidth)/2;
    }
    else {
      lines[this.sizeLines + SCREEN_X_OFFSET] = ax;
    }

    line.doneLine();
    result = line.getLineParameters();
	int lineHeight = unwrapLineHeight(result);

    lines[this.sizeLines + LINE_HEIGHT_OFFSET] = lineHeight;
    curFloatManager.advance(lineHeight);
    this.height += lineHeight;
    _lineBoxArray[_lineBoxIndex++] = line;
    this.sizeLines +=  LINE_BLOCK_SIZE;

    return false;
  }

  // lays out and adds the block as a floater
  final void addFloater(CSSBox b) {
    FloatManager fm = curFloatManager;
    if (fm == null) {
	return;
    }
	if (fm.contains(b)) {
	    return;
	}
    int leftX  = css.border_left_width  + css.padding_left;
    int rightX = css.border_right_width + css.padding_right;
    int contentWidth = width - leftX - rightX;

    b.ox = 0;
    b.oy = 0;
    if (b.css.margin_top > 0) {
      b.oy += b.css.margin_top;
    }
    b.calcMinMaxWidths();

    FloatManager m = new FloatManager(0, contentWidth);
    b.layout(contentWidth, -1, m);

    if (!(b instanceof TableBox)) {

      // non-table floaters get their height reduced by the bottom border

      b.height -= b.css.border_bottom_width + b.css.border_bottom_width;
    }

    fm.addFloater(b);
  }


  /**
   * A block container reports the first line height of its first child when that child is a
   * BlockBox, and 0 otherwise.
   */
  private final int getFirstLineHeight() {
    if (isPureBlock) {
	CSSBox b = first;
      if (b != null && b instanceof BlockBox) {
	BlockBox bb = (BlockBox) b;
	return bb.getFirstLineHeight();
      }
      return 0;
    }
    if (sizeLines == 0) {
      return 0;
    }
    return lines[LINE_HEIGHT_OFFSET];
  }	
    
  /**
   * y is measured from the box top. A y exactly on the bottom edge of a line belongs to that line.
   * Points in the bottom padding return the index one past the last line.
   */
  int getLineNumber(int y) {

    if (isPureBlock) {
      // block containers have no lines of their own
      return -1;
    } else {

      y  -= css.padding_top + css.border_top_width;
      if (y < 0) {
        return -1;
	}
      int idx = 0;
      int heightOfLine = 0;
      for (idx = 0; idx < this._lineBoxIndex; idx++) {
        heightOfLine += lines[idx*LINE_BLOCK_SIZE+LINE_HEIGHT_OFFSET];
        if (heightOfLine >= y) {
          return idx;
        }
      }
      if (heightOfLine + css.padding_bottom > y) {
        return idx;
      }
    }
    return -1;
  }
    
  // returns the rightmost CSSBox in a given line (y-based measurement)
  // the rightEdge point is set to the X coordinate of the rightmost edge
  CSSBox getRightmostBoxInLine(int lineNumber, Point rightEdge) {
    if (lineNumber >= 0 && lineNumber+LINE_ARRAY_SIZE+0 <= lines.length) {
      int ypos = css.border_top_width + css.padding_top;
      int lastLineHeight = 0;
      for (int idx = 0; idx <= lineNumber; idx++) {
        lastLineHeight = lines[idx*LINE_BLOCK_SIZE+LINE_HEIGHT_OFFSET];
        ypos += lastLineHeight;
      }
      // take good shot in the middle:
      ypos -= lastLineHeight/2;
      int xPos = lines[(lineNumber+1)*LINE_BLOCK_SIZE+CHUNK_X_OFFSET] - lines[lineNumber*LINE_BLOCK_SIZE + CHUNK_X_OFFSET]-1;
      CSSBox box = getBoxAt(xPos, ypos, rightEdge);

      // box will be set to this if the entire line is empty
      rightEdge.x = lines[lineNumber*LINE_BLOCK_SIZE + CHUNK_X_OFFSET] + xPos;
      return box;
    }
    return null;
  }
        


  CSSBox getLeftmostBoxInLine(int lineNumber, Point leftEdge) {
    if (lineNumber >= 0 && lineNumber+3+0 <= lines.length) {
      int ypos = css.border_top_width + css.padding_top;
      int lastLineHeight = 0;
      for (int idx = 0; idx <= lineNumber; idx++) {
        lastLineHeight = lines[(idx*LINE_BLOCK_SIZE)+LINE_HEIGHT_OFFSET];
        ypos += lastLineHeight;
      }
      // take good shot in the middle:
      ypos -= lastLineHeight/2;
      int xPos = css.padding_left + ox + 
	     (lines[lineNumber*LINE_BLOCK_SIZE+SCREEN_X_OFFSET] + 1);
      CSSBox box;
      box = getBoxAt(xPos, ypos, leftEdge);
      leftEdge.x = lines[lineNumber*LINE_BLOCK_SIZE+CHUNK_X_OFFSET] ;
      return box;
     }
     return null;
  }

  void findAbsolutePosition(Point p) {
    // use the locations of lines to locate the child accurately
    if (!isPureBlock) {
		  
      int y=0;
      // A point in flow coordinates is mapped to the line whose chunk range [x1, x2) contains it,
      // then to screen x via the line's offset. Unless position is 125, 126 or 6, the walk
      // continues into the parents.
      for (int lineIdx = 0; lineIdx < sizeLines; lineIdx += LINE_BLOCK_SIZE) {
	int x1 = lines[lineIdx+CHUNK_X_OFFSET];
	int x2 = lines[lineIdx+CHUNK_X_OFFSET+LINE_BLOCK_SIZE];

	if (p.x >= x1  && p.x  < x2) {
	  p.x -= x1;
	  p.x += lines[lineIdx+ SCREEN_X_OFFSET];
	  p.y += y;
	  break;
			  
	}
	y += lines[lineIdx+LINE_HEIGHT_OFFSET];
      }
      p.x += css.padding_left + css.border_left_width;
      p.y += css.padding_top + css.border_top_width;
    }
    p.x += ox;
    p.y += oy;
    if (css.position != 125 &&
	css.position != 126 &&
	css.position != 6 &&
	this.parentBox != null) {
      this.parentBox.findAbsolutePosition_int(p);            
    }
  }

  void findAbsolutePosition_int(Point p) {
    findAbsolutePosition(p);
  }

  void findBoundingBox(Rectangle r) {
      Point p = new Point();
      findAbsolutePosition(p);
      r.x = p.x;
      r.y = p.y;
      r.width = width;
      r.height = height;
  }

  /**
   * A range that starts in one line and ends in a later one yields a full-width rectangle from the
   * first line down to the line holding the end. The end check allows one extra pixel.
   */
  void recordBoundingBoxForInline(Rectangle r, int x, int w) {

      // find where x,x+w fits in the lines, if does
      int y=0;
      int topY = -1;
      for (int lineIdx = 0; lineIdx < sizeLines; lineIdx += LINE_BLOCK_SIZE) {
	int spos = lines[lineIdx+CHUNK_X_OFFSET];
	int epos = lines[lineIdx+CHUNK_X_OFFSET+LINE_BLOCK_SIZE];

	if (topY >= 0) { 
	    // previous iteration had x in spos and x+w outside of epos
	    // y is already maxed. Now if x+w is in epos, the rect's width
            // will occupy the width of this block, otherwise we go on

	    if (epos+1 >= x+w) {
	      r.x = 0;
	      r.width = width;
	      r.y = topY;
	      r.height = y-topY+lines[lineIdx+LINE_HEIGHT_OFFSET];
	      break;
	    }
	} else {

	  if (x  >= spos && x < epos) {
	    // x is inside
	    if (x+w <= epos+1) {
	      // and x+w is inside also
	      r.x = lines[lineIdx+SCREEN_X_OFFSET] + x - spos;
	      r.width = w;
	      r.y = y; // beginning
	      r.height = lines[lineIdx+LINE_HEIGHT_OFFSET];
	      break;
	    } else {
	      // x+w is outside
	      topY = y;
	    }
	  }
	}
	y += lines[lineIdx+LINE_HEIGHT_OFFSET];
      }

      // A result is detected by r.width > 0, so the caller's rectangle should arrive with width 0
      // or less.
      if (r.width > 0) {
	  // we got a rect
	  r.x += ox + css.border_left_width + css.padding_left;
	  r.y += oy + css.border_top_width + css.padding_top;
      }
  }

    CSSBox getBoxAt(int xPos, int yPos, Point rv) {

      if (isPureBlock) {
			
	  // Children are assumed to be in increasing oy order, so the scan stops at the first child
	  // starting below yPos. Children with position 125 are ignored here and in paint.
	  for (CSSBox bb = first; bb != null;  bb = bb.next) {
        if (bb.css.position != 125 &&
		bb.oy + bb.height  > yPos) {

		  if (bb.oy > yPos) {
		    break;
		  }
			
                CSSBox box = bb. getBoxAt(xPos - bb.ox, yPos - bb.oy,rv);
                if (box != null) {
                  return box;
				}
			
                int left, right;
                int up, down;
	  			
                if (bb.css.clip != null) {
                  left  = bb.ox + bb.css.clip.left;
                  right = bb.ox + bb.css.clip.right;
                  up    = bb.oy + bb.css.clip.top;
                  down  = bb.oy + bb.css.clip.bottom;
                } else {
                  left  = bb.ox;
                  right = bb.ox + bb.width;
                  up    = bb.oy ;
                  down  = bb.oy + bb.height;
                }
			  
                // A hit on a child with no deeper box ends the scan, and this box is returned with
                // rv set to the local point.
                if (xPos >= left && xPos < right &&
                    yPos >= up   && yPos < down) {
                  break;
                }
	    }
	  }
    } else {

      int sx = css.border_left_width + css.padding_left;
      int sy = css.border_top_width  + css.padding_top;
      int lineIdx;

      // now, step 2: find which line:

      for (lineIdx = 0; lineIdx < sizeLines; lineIdx += LINE_BLOCK_SIZE) {
	sx = css.border_left_width + css.padding_left+lines[lineIdx + SCREEN_X_OFFSET];
	int spos = lines[lineIdx + CHUNK_X_OFFSET];
	int w = lines[lineIdx+CHUNK_X_OFFSET+LINE_BLOCK_SIZE] - spos;
	int height = lines[lineIdx + LINE_HEIGHT_OFFSET];
	if (xPos >= sx && xPos < sx + w && 
	    yPos >= sy && yPos < sy+height) {
	  // mouse is within this line of text
	  // let the underlying method catch us the CSSBox:

	  return super.getBoxAt(xPos-sx+spos, yPos - sy, rv);
	} 
	sy += height;
      }			
    }
    rv.x = xPos;
    rv.y = yPos;
    return this;
  }
	
  public void paint(Graphics og) 
  {
    if (!checkIfVisible()) return;

    Graphics g = og;
    try 
    {
      CSSRect clip=css.clip;
      if (clip != null) 
      {
	  // A derived Graphics is created only for clipping, and the finally block disposes it only
	  // when it differs from og.
	  g = og.create(0, 0, width, height);
	  g.clipRect(clip.left, clip.top, clip.right-clip.left, clip.bottom-clip.top);
      } 
      else if ( (css.misc & 0x80) != 0 )
      {
	   g = og.create(0, 0, width, height);
      }

      Rectangle clipRect = g.getClipBounds();

      if ((css.misc&1) != 0) {

	// time to draw border backgrounds & other fancies
	if (cssLayout.topBox != this) {

	  super.paintBackground(g, clipRect, 0, 0, width, height,0);

	}
      	paintBorders(g, clipRect, 0, 0, width, height,
			css.border_top_width>0 && css.border_top_style != 8,
			css.border_bottom_width>0 && css.border_bottom_style != 8,
			css.border_left_width>0 && css.border_left_style != 8,
			css.border_right_width>0 && css.border_right_style != 8);
      }
	
      OutlinePainter outlinePainter = this.cssLayout.outlinePainter;
      if (isPureBlock) {
	  for (CSSBox bb = first; bb != null;  bb = bb.next) {
	  if (bb.css.position == 125) continue;
	  if ( bb.oy+bb.height >= clipRect.y) {

	    if (bb.oy > clipRect.y + clipRect.height) {
              break;
	    }

             outlinePainter.drawBox(g, bb, bb.ox, bb.oy);

	  }
	}
 
      } else {
	int sx = css.border_left_width + css.padding_left;
	int sy = css.border_top_width + css.padding_top;
	if (parentBox instanceof FloatBox) {
	  sy = css.padding_top;  // floated content: the top border is skipped
	}
	int lineIdx=0;

	int lineBoxIdx = 0;
	while (lineIdx < sizeLines) {
	  int x = lines[lineIdx + CHUNK_X_OFFSET];
	  int lineHeight = lines[lineIdx + LINE_HEIGHT_OFFSET];
	  if (sy + lineHeight < clipRect.y) {
            sy += lineHeight;
          } else if (sy > clipRect.y + clipRect.height) {
            break;
          } else if  (lines[lineIdx+CHUNK_X_OFFSET + LINE_BLOCK_SIZE] == x) {

            // empty line
	    
	    if (runtimeExtension != null)
	    {
	    	// Code executed only if runtime extension is provided via configuration parameter
	    	for (CSSBox bb = first; bb !=null; bb = bb.next) {
	    		if (!(bb.getDomNode() instanceof DAnchorElement))
	    		   continue;
	    		runtimeExtension.addonAnchorProcessing(g,bb);
	    	}
	    }
	    
            sy += lineHeight;
	  } else {
	    // Maps flow x to screen x for this line. The matching translate below must undo it even
	    // when nothing is painted.
	    outlinePainter.translate(g, sx-x + lines[lineIdx+SCREEN_X_OFFSET], sy);
	    if (lineBoxIdx < _lineBoxArray.length) {
		super.paintChildren(g, x, lines[lineIdx+CHUNK_X_OFFSET+LINE_BLOCK_SIZE] - x, 
				_lineBoxArray[lineBoxIdx]);
	    }

	    outlinePainter.translate(g, -sx + x - lines[lineIdx+SCREEN_X_OFFSET], -sy);
	    sy += lineHeight;
	  }
	  lineIdx += LINE_BLOCK_SIZE;
	  lineBoxIdx++;
				
	}
      }

      if (markerBefore != null) {
	outlinePainter.drawBox(g, markerBefore, markerBefore.ox, 0);
      }
    } finally {
	if (g != og) {
	    g.dispose();
	}
    }
  }

  CSSBox findChildByIndex(int aType, int aIndex) 
  {
      Point p = new Point();
      CSSBox box = first;
      return box.findChildByIndex_r(aType, aIndex, p);
  }

  public boolean hasMoreThanOneChild() {
	CSSBox b = first;
	return (b != null && b.next != null);
  }

}
