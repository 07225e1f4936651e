package ice.pilots.html4;

import ice.debug.Debug;
import ice.dom.DocumentImpl;
import ice.dom.html.TableCellElement;
import ice.dom.html.TableElement;
import ice.dom.html.TableRowElement;
import ice.util.Defs;

import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;
import java.text.BreakIterator;
import java.util.Hashtable;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleHyperlink;
import javax.accessibility.AccessibleHypertext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLTableCaptionElement;
import org.w3c.dom.html.HTMLTableRowElement;
import org.w3c.dom.html.HTMLTableSectionElement;

public class AccessibleHyperPanel
    extends AccessibleContextProxy
    implements AccessibleHypertext, EventListener
{

    public AccessibleHyperPanel(ThePilot pilot,
                                AccessibleContext proxyContext,
                                ScreenReaderStatusComponent statusComponent)
    {
        _proxyContext = proxyContext;
        _pilot = pilot;
        _statusComponent = statusComponent;
        // All listeners are registered in the capture phase before the maps exist. The vectors are
        // created right after, and _buildDocumentData is called last so the initial page is mapped
        // at construction.
        _pilot.addPersistentDOMEventListener("load",   this, true);
        _pilot.addPersistentDOMEventListener("unload", this, true);
        _pilot.addPersistentDOMEventListener("keyup",  this, true);
        _pilot.addPersistentDOMEventListener("focus",  this, true);
        _pilot.addPersistentDOMEventListener("goto",   this, true);

        // Allocate the vectors and table
        _lineMap = new Vector();
        _linkVector = new Vector();
        _namedAnchorTable = new Hashtable();

        // Get the document
        _buildDocumentData();
    }


    //=== Basic methods from AccessibleContext


    /**
     * Returns a localized String describing this AccessibleInterface. For example,
     * "a duke java mascot". If a fixed object has not been set with setAccessibleName,
     * this method returns the document title.
     *
     * @return the localized String describing this AccessibleInterface, or null if there is none
     */
    public String getAccessibleName()
    {
        if (_fixedAccessibleName != null)
            return _fixedAccessibleName;
        else
            return (_documentTitle);
    }


    /**
     * Sets the localized String describing this AccessibleInterface to the specified String.
     * @param s the String to use as the AccessibleName
     * @see #getAccessibleName
     */
    public void setAccessibleName(String s)
    {
        String oldName = getAccessibleName();
        _fixedAccessibleName = s;
        firePropertyChange(AccessibleContext.ACCESSIBLE_NAME_PROPERTY, oldName,
                           getAccessibleName());
        return;
    }


    /**
     * Returns a localized String describing this AccessibleInterfaces'
     * purpose.  If a fixed object has not been set with setAccessibleDescription,
     * this method returns the String "HTML Page"
     *
     * @return the localized String describing this AccessibleInterface, or null if there is none.
     */
    public String getAccessibleDescription()
    {
        if (_fixedAccessibleDescription != null)
            return _fixedAccessibleDescription;
        else
            return HYPERTEXT_ACCESSIBLE_DESCRIPTION;
    }


    /**
     * Sets the localized String describing this AccessibleInterfaces' purpose to
     * the specified String.
     * @param s the String to use as the AccessibleDescription
     * @see #getAccessibleDescription
     */
    public void setAccessibleDescription(String s)
    {
        String oldDescription = getAccessibleDescription();
        _fixedAccessibleDescription = s;
        firePropertyChange(AccessibleContext.ACCESSIBLE_DESCRIPTION_PROPERTY,
                           oldDescription, getAccessibleDescription());
        return;
    }


    /**
     * Returns what type of Accessible Role the component is.
     *
     * @return AccessibleRole.TEXT
     */
    public AccessibleRole getAccessibleRole()
    {
        return AccessibleRole.TEXT;
    }


    /**
     * Returns the AccessibleStateSet of the object. We add the MULTI_LINE state.
     *
     * @return the inherited AccessibleStateSet with MULTI_LINE added
     */
    public AccessibleStateSet getAccessibleStateSet()
    {
        // MULTI_LINE is added to whatever state set the proxied context reports.
        AccessibleStateSet states = super.getAccessibleStateSet();
        states.add(AccessibleState.MULTI_LINE);
        return states;
    }


    //=== Methods from AccessibleHypertext


    /**
     * Returns the number of links within this hypertext document.
     * @return the number of links in the document
     */
    public int getLinkCount()
    {
        return _linkVector.size();
    }


    /**
     * Returns the i-th link within this hypertext document.
     * @param linkIndex is the index into the list of links.
     * @return the i-th link in the hypertext document
     * @see AccessibleHyperlink
     */

    public AccessibleHyperlink getLink(int linkIndex)
    {
        DocumentLink aLink = null;

        if ((linkIndex >= 0) && (linkIndex < _linkVector.size()))
            aLink = (DocumentLink) _linkVector.elementAt(linkIndex);

        return aLink;
    }


    /**
     * Returns the index (zero-based) of the link within this hypertext document to
     * which charIndex belongs.
     * @param charIndex is the index into the text.
     * @return index, zero-based, of the link to which the i-th character belongs
     * @see AccessibleHyperlink
     */
    public int getLinkIndex(int charIndex)
    {
        int linkIndex = -1;

        if ((charIndex >= 0) && (charIndex < _text.length()))
        {
            for (int iter = 0; iter < _linkVector.size(); iter++)
            {
                DocumentLink aLink = (DocumentLink) _linkVector.elementAt(iter);
                // The end index is exclusive, and links are stored in document order. The first
                // link whose range covers the character is returned. Anchors without an href are
                // never in this list.
                if ((charIndex >= aLink.getStartIndex()) &&
                    (charIndex < (aLink.getEndIndex())))
                {
                    linkIndex = iter;
                    break;
                }
            }
        }

        return linkIndex;
    }


    //=== Get the character index at a point


    /**
     * Returns the zero-based index of the character lying at a given point,
     * relative to the origin of this component
     *
     * @param p is the given point
     * @return the zero-based index of the character lying at the given point
     */
    public int getIndexAtPoint(Point p)
    {
        int charIndex = -1;


        if ((p != null) && (p.x >= 0) && (p.y >= 0))
        {
            for (int iter = 0; iter < _lineMap.size(); iter++)
            {
                DocumentLine aLine = (DocumentLine) _lineMap.elementAt(iter);
                Rectangle lineBounds = aLine.getLineBounds();

                // Lines are stacked in order, so the first line whose bottom edge lies below p.y
                // is the line under the point. A point below the last line leaves the index at -1.
                if (p.y < lineBounds.y + lineBounds.height)
                {
                    charIndex = aLine.getCharacterAtX(p.x);
                    if (charIndex >= 0)
                        charIndex += aLine.getDocumentOffset();
                    break;
                }
            }
        }

        return charIndex;
    }


    /**
     * Returns the bounding box of the i-th character within this component.
     *
     * @param i the character index i, zero-based, must be in the range
     *          [0,getCharCount()-1].
     * @return the bounding box for the i-th character
     */
    public Rectangle getCharacterBounds(int i)
    {
        Rectangle charBounds = new Rectangle();

        if ((i >= 0) && (i < _text.length()))
        {
            for (int iter = 0; iter < _lineMap.size(); iter++)
            {
                DocumentLine aLine = (DocumentLine) _lineMap.elementAt(iter);

                // Lines are in increasing offset order, so the first line whose end lies past i
                // contains i. The index is converted to a line-relative position before the
                // character bounds are taken.
                if (i < aLine.getDocumentOffset() + aLine.getLength())
                {
                    charBounds = aLine.getCharacterBounds(i -
                        aLine.getDocumentOffset());
                    break;
                }
            }
        }

        return charBounds;
    }


    /**
     * Returns the number of characters (valid indices).
     *
     * @return the number of characters
     */
    public int getCharCount()
    {
        return _text.length();
    }


    /**
     * Returns the zero-based offset of the caret. The offset should be the
     * character index of the text at the current caret position.
     *
     * @return the zero-based offset of the caret
     *
     * Note: That to the right of the first character is one, etc.
     */
    public int getCaretPosition()
    {
        return _caretPosition;
    }


    //=== Text information methods


    /**
     * Returns the String at a given index.
     *
     * @param part the CHARACTER, WORD, or SENTENCE to retrieve
     * @param index an index within the text
     * @return the letter, word, or sentence
     */
    public String getAtIndex(int part, int index)
    {
        String atIndex = null;

        // Parts other than CHARACTER, WORD or SENTENCE return null, as does an index out of range.
        if ((index >= 0) && (index < _text.length()))
        {
            switch (part)
            {
                case AccessibleText.CHARACTER:
                    atIndex = _text.substring(index, index + 1);
                    break;

                case AccessibleText.WORD:
                case AccessibleText.SENTENCE:

                    // following(index) finds the boundary after index, and previous() steps back
                    // to the boundary at or before it. The substring is the word or sentence that
                    // contains index.
                    BreakIterator iterator = _getIterator(part);
                    iterator.setText(_text);
                    int end = iterator.following(index);
                    atIndex = _text.substring(iterator.previous(), end);
                    break;
            }

        }

        return atIndex;
    }


    /**
     * Returns the String after a given index.
     *
     * @param part the CHARACTER, WORD, or SENTENCE to retrieve
     * @param index an index within an the text
     * @return the letter, word, or sentence
     */
    public String getAfterIndex(int part, int index)
    {
        if (part == AccessibleText.CHARACTER)
        {
            // Character neighbours reuse getAtIndex, which returns null for an index outside
            // 0..length-1. This covers the first and last characters.
            return getAtIndex(part, index + 1);
        }
        else if ((index >= 0) && (index < _text.length()))
        {
            BreakIterator iterator = _getIterator(part);
            iterator.setText(_text);

            // The next unit starts at the first boundary after index. It is returned only if it
            // ends before the end of the text, so the last unit in the text is never returned
            // here.
            int start = iterator.following(index);
            if ((start != BreakIterator.DONE) && (start < _text.length()))
            {
                int end = iterator.following(start);
                if ((end != BreakIterator.DONE) && (end < _text.length()))
                    return _text.substring(start, end);
            }
        }

        return null;
    }

    /**
     * Returns the String before a given index.
     *
     * @param part the CHARACTER, WORD, or SENTENCE to retrieve
     * @param index an index within an the text
     * @return the letter, word, or sentence
     */
    public String getBeforeIndex(int part, int index)
    {
        if (part == AccessibleText.CHARACTER)
        {
            return getAtIndex(part, index - 1);
        }
        else if ((index >= 0) && (index < _text.length()))
        {
            BreakIterator iterator = _getIterator(part);
            iterator.setText(_text);

            // First must move from current index to one *past* current boundary
            iterator.following(index);
            int end = iterator.previous();

            int start = iterator.previous();

            // When index lies in the first unit there is no earlier boundary, so the result is
            // null.
            if (start != BreakIterator.DONE)
                return _text.substring(start, end);
        }

        return null;
    }

    /**
     * Returns the AttributeSet for a given character at a given index
     *
     * Note: In this case we just return an empty set
     *
     * @param i the zero-based index into the text
     * @return the AttributeSet of the character
     */
    public AttributeSet getCharacterAttribute(int i)
    {
        return (SimpleAttributeSet.EMPTY);
    }


    //=== Text bounds methods


    /**
     * Determines the selection start index of this text.
     *
     * @return the index into the String of the start of the text
     */
    public int getSelectionStart()
    {
        // The selection is the whole current line. With no current line it covers the whole text.
        if (_currentLine != null)
            return _currentLine.getDocumentOffset();
        else return 0;
    }


    /**
     * Determines the selection end index of this text.
     *
     * @return the index into the String of the end of the text
     */
    public int getSelectionEnd()
    {
        if (_currentLine != null)
            return _currentLine.getDocumentOffset() + _currentLine.getLength();
        else return _text.length();
    }


    /**
     * Returns this object, which provides the AccessibleText interface.
     *
     * @return this AccessibleText
     */
    public AccessibleText getAccessibleText()
    {
        return this;
    }


    /**
     * Returns the portion of the text that is selected.
     *
     * @return the String portion of the text that is selected
     */
    public String getSelectedText()
    {
        if (_currentLine != null)
            return _currentLine.getLine();
        else return _text;
    }


    //=== Event Handling


    /**
     * Handle persistent DOM events we are registered for.
     */
    public void handleEvent(Event event)
    {
        // Every registered event is assumed to be a DOMEvent with a DNode target. Keyup events
        // must also be DOMUIEvents.
        DOMEvent dEvent = (DOMEvent) event;
        DNode eventTarget = (DNode) event.getTarget();

        switch (dEvent.getTypeId())
        {
            case 13: // load
                // Load and unload are acted on only when the event target has name id 13. Events
                // from other targets leave the document data as it is.
                if ((eventTarget != null) &&
                    (eventTarget.getNameId() == 13))
                {
                    _buildDocumentData();
                }
                break;

            case 14: // unload
                if ((eventTarget != null) &&
                    (eventTarget.getNameId() == 13))
                {
                    _clearDocumentData(true);
                }
                break;

             case 10: // keyup
                DOMUIEvent uiEvent = (DOMUIEvent) event;
                _handleKeyUpEvent(uiEvent);
                break;

             case 21: // focus
                if (eventTarget != null)
                    _handleFocusEvent(eventTarget);
                break;

             case 30: // goto
                if (eventTarget != null)
                    _handleGotoEvent(eventTarget);
                break;
        }

        return;
    }


    /**
     * This method is called when a goto event is received. It moves the
     * caret to the line following the named anchor, or to the first line.
     *
     * @param target the DNode that is the current location of the screen reader
     */
    private void _handleGotoEvent(DNode target)
    {
        int lineNumber = 0;

        // A non-anchor target, or an anchor whose name is not in the table, moves the caret to
        // line 0.
        if (target instanceof DAnchorElement)
        {
            // Retrieve any information we can about this anchor
            DAnchorElement anchorElement = (DAnchorElement) target;
            String anchorName = anchorElement.getAttribute(63);

            Integer lineNumberObj = (Integer) _namedAnchorTable.get(anchorName);
            if (lineNumberObj != null)
                lineNumber = lineNumberObj.intValue();
        }

        // At this point the lineNumber is either the first line in the document,
        // or the first line following an anchor with the correct name.

        if (_lineMap.size() > 0)
        {
            // A named anchor at the end of the page maps to one past the last line, so the number
            // is clamped to the last line.
            if (lineNumber >= _lineMap.size())
            	lineNumber = _lineMap.size() - 1;

            DocumentLine aLine = (DocumentLine) _lineMap.elementAt(lineNumber);
            int oldCaretPosition = _caretPosition;
            _caretPosition = aLine.getDocumentOffset();

            // The status component is told only when the line actually changes. The caret event
            // fires only when the offset moves.
            if (aLine != _currentLine)
            {
                _currentLine = aLine;
                _statusComponent.setScreenReaderStatus(aLine.getLine());
            }

            if (_caretPosition != oldCaretPosition)
            {
                firePropertyChange(
                    AccessibleContext.ACCESSIBLE_CARET_PROPERTY,
                    new Integer(oldCaretPosition),
                    new Integer(_caretPosition));
            }
        }
    } // end _handleGotoEvent


    /**
     * This method is called when a FOCUS event is received. The point of tracking
     * these is to keep the current caret position up to date, most likely because
     * the focus has been cycled through the page via tab keys.
     *
     * @param target the DNode that is the current location of the screen reader
     */
    private void _handleFocusEvent(DNode target)
    {
        for (int iter = 0; iter < _lineMap.size(); iter++)
        {
            DocumentLine aLine = (DocumentLine) _lineMap.elementAt(iter);
            // Lines are matched by node identity. A text node split into several chunks matches
            // its first chunk, because the loop stops at the first hit.
            if (aLine.getNode() == target)
            {
                int oldCaretPosition = _caretPosition;
                _caretPosition = aLine.getDocumentOffset();

                if (aLine != _currentLine)
                {
                    _currentLine = aLine;
                    _statusComponent.setScreenReaderStatus(aLine.getLine());
                }

                if (_caretPosition != oldCaretPosition)
                {
                    firePropertyChange(
                        AccessibleContext.ACCESSIBLE_CARET_PROPERTY,
                        new Integer(oldCaretPosition),
                        new Integer(_caretPosition));
                }

                break;
            }
        }
    } // end _handleFocusEvent


    /**
     * This method handles key navigation for the screen reader.
     *
     * @param uiEvent the DOMUIEvent that was recieved
     */
    private void _handleKeyUpEvent(DOMUIEvent uiEvent)
    {
        // Navigation needs a current line. Before any document text exists, key events are
        // ignored.
        if (_currentLine == null)
            return;

        int oldCaretPosition = _caretPosition;

        if (uiEvent.getKeyCode() == 39L) // right arrow
        {
            // Right arrow can move the caret to _text.length(), one past the last character. At
            // that point the current line stays the last one, because _getNextLine returns its
            // argument.
            if (_caretPosition < _text.length())
            {
                _caretPosition++;

                if (_caretPosition >= _currentLine.getDocumentOffset() +
                    _currentLine.getLength())
                {
                    _currentLine = _getNextLine(_currentLine);
                }
            }
        }
        else if (uiEvent.getKeyCode() == 37L) // left arrow
        {
            if (_caretPosition > 0)
            {
                _caretPosition--;

                // Left arrow crosses to the previous line once the caret falls before the current
                // line's start offset.
                if (_caretPosition < _currentLine.getDocumentOffset())
                {
                    _currentLine = _getPrevLine(_currentLine);
                }
            }
        }
        else if (uiEvent.getKeyCode() == 38L) // up arrow
        {
            // Up arrow always snaps the caret to the start of the previous line. On line 0 it
            // snaps to the start of line 0.
            _currentLine = _getPrevLine(_currentLine);
            _caretPosition = _currentLine.getDocumentOffset();
        }
        else if (uiEvent.getKeyCode() == 40L) // down arrow
        {
            if (_currentLine.getLineNumber() < _lineMap.size() - 1)
            {
                _currentLine = _getNextLine(_currentLine);
                _caretPosition = _currentLine.getDocumentOffset();
            }
            else if (_currentLine.getLineNumber() == _lineMap.size() - 1)
                _caretPosition = _text.length();
        }

        // If the caret changed, update the new caret position
        if (oldCaretPosition != _caretPosition)
        {
            // Focus is requested only when the caret moved. Repeated presses at a boundary do not
            // refocus or fire events.
            _currentLine.requestFocus();

            firePropertyChange(
                AccessibleContext.ACCESSIBLE_CARET_PROPERTY,
                new Integer(oldCaretPosition),
                new Integer(_caretPosition));
        }
    } // end _handleKeyUpEvent


    //=== Subclass methods


    /**
     * Overrides the AccessibleContextProxy method, returning the proxied
     * context that is the source of AccessibleContext information.
     */
    protected AccessibleContext getAccessibleContext()
    {
        return _proxyContext;
    }


    //=== Internal methods


    private DocumentLine _getPrevLine(DocumentLine aLine)
    {
        // Both neighbour lookups return the given line at the ends of the map, so callers never
        // get null.
        if (aLine.getLineNumber() > 0)
        {
            DocumentLine newLine = (DocumentLine) _lineMap.elementAt(
                aLine.getLineNumber() - 1);

            if (newLine != null)
                return newLine;
        }

        return aLine;
    }


    private DocumentLine _getNextLine(DocumentLine aLine)
    {
        if (aLine.getLineNumber() < _lineMap.size() - 1)
        {
            DocumentLine newLine = (DocumentLine) _lineMap.elementAt(
                aLine.getLineNumber() + 1);

            if (newLine != null)
                return newLine;
        }

        return aLine;
    }


    /**
     * Synchronized with _clearDocumentData so that a load and an unload cannot interleave while
     * the maps and text are rebuilt.
     */
    private synchronized void _buildDocumentData()
    {
        // If _body is set, then the document data is still on hand, so
        // clear it out to make room for new data.
        if (_body != null)
        {
            // Clean up existing data quietly.
            _clearDocumentData(false);
        }

        _document  = (DDocument) _pilot.getDocument();
        _body      = (DElement) _document.getBody();
        _documentTitle = _document.getTitle();

        // Work on a copy so the real document tree is left untouched.
        Object objectCopy = _document.clone (true);
        DDocument copyDDocument = (DDocument) objectCopy;


        // Add list sizes and nesting information to the copied text
        ListInfo listInfo = new ListInfo();
        // List annotation runs before table annotation. Both must finish before the map is built,
        // because the map reads the modified text.
        listInfo.setAllListInfo(copyDDocument.getDocumentDElement());

        // Add table layout and header information to the copied text
        TableLayoutHeadInfo tableLayoutHeadInfo =
            new TableLayoutHeadInfo(copyDDocument);
        tableLayoutHeadInfo.setTableLayoutHeadInfo(copyDDocument);


        // Reset the local's body
        _body = (DElement) copyDDocument.getBody();

        if (_body == null)
            _text = "";
        else
        {
            StringBuffer textBuff = new StringBuffer();

            // Populate the document map.
            _populateDocumentMap(_body, textBuff, _lineMap, _linkVector,
                                 _namedAnchorTable);

            // Build the document String using the linear results of
            // _populateDocumentMap.
            _text = textBuff.toString();
        }

        // Finally set the caret to the beginning of the file
        _caretPosition = 0;
        // With no lines, _currentLine stays null and key navigation does nothing until a document
        // with readable text is loaded.
        if (_lineMap.size() > 0)
            _currentLine = (DocumentLine) _lineMap.elementAt(0);

        // In two senses things have changed: we have a new name and text
        // for this accessible object, and it is now possible to select text.
        firePropertyChange(AccessibleContext.ACCESSIBLE_NAME_PROPERTY,
                           null, getAccessibleName());
        firePropertyChange(AccessibleContext.ACCESSIBLE_TEXT_PROPERTY,
                           Boolean.FALSE, Boolean.TRUE);
        firePropertyChange(AccessibleContext.ACCESSIBLE_SELECTION_PROPERTY,
                           Boolean.FALSE, Boolean.TRUE);
    }


    /**
     * Clean up any existing data from the last document detached from view.
     */
    private synchronized void _clearDocumentData(boolean fireChangeEvents)
    {
        String oldName = getAccessibleName();

        // Reset local fields to empty
        _document  = (DDocument) _pilot.getDocument();
        _body      = null;
        _documentTitle = null;
        _lineMap.removeAllElements();

        for (int linkIter = 0; linkIter < _linkVector.size(); linkIter++)
        {
            DocumentLink aLink = (DocumentLink) _linkVector.elementAt(linkIter);
            // Links handed out earlier may still be held by assistive clients. Marking them
            // invalid before dropping them makes their actions and descriptions return nothing.
            aLink.setValid(false);
        }

        _linkVector.removeAllElements();
        _namedAnchorTable.clear();
        _text = "";
        _currentLine = null;
        _caretPosition = 0;

        // Change events are fired only on unload. A rebuild fires its own events after loading.
        if (fireChangeEvents == true)
        {
            firePropertyChange(AccessibleContext.ACCESSIBLE_NAME_PROPERTY,
                               oldName, getAccessibleName());
            firePropertyChange(AccessibleContext.ACCESSIBLE_TEXT_PROPERTY,
                               Boolean.FALSE, Boolean.TRUE);
        }

        return;
    }


    /**
     * Support method from getAtIndex, getAfterIndex, and getBeforeIndex to
     * manage the creation of a BreakIterator for the indicated part.
     */
    private BreakIterator _getIterator(int part)
    {
        // WORD gets a word iterator, anything else a sentence iterator.
        if (part == AccessibleText.WORD)
            return (BreakIterator.getWordInstance(getLocale()));
        else
            return (BreakIterator.getSentenceInstance(getLocale()));
    }


    /**
     * Walks the document nodes and appends their readable text, in
     * document order, to a linear map of lines.<br>
     *
     * @param currentNode the node to process.
     * @param buff the buffer collecting the document text.
     * @param documentMap Vector to contain the mapped document.
     * @param linkVector Vector of documentLink information.
     * @param namedAnchorTable Table of named anchors.
     */
    private void _populateDocumentMap(DNode currentNode,
                                      StringBuffer buff,
                                      Vector documentMap,
                                      Vector linkVector,
                                      Hashtable namedAnchorTable)
    {
        if (currentNode == null)
            return;

        // At the common level we handle four (4) different node types:
        //   Anchors, input elements, images and text nodes
        //
        // Any other type of node is only descended into
        //
        if (currentNode instanceof DTextNode)
            _handleTextNode((DTextNode) currentNode, buff, documentMap);
        else if (currentNode instanceof DImageElement)
        {
            _handleImageNode((DImageElement) currentNode, buff, documentMap);
            return; //image Elements do not have children
        }
        else if (currentNode instanceof DInputElement)
        {
            _handleInputNode((DInputElement) currentNode, buff, documentMap);
            return; //input elements have no children
        }
        else if (currentNode instanceof DAnchorElement)
        {
            _handleLinkNode((DAnchorElement) currentNode,
                            buff, documentMap, linkVector, namedAnchorTable);
            // Anchor children are not walked here. Their text is gathered into the link text by
            // DocumentLink, so it appears once, inside the link's line, and not as separate lines.
            return; //we need to use link nodes for anything inside of them
        }


        // Recurse for any children
        DNode iter = (DNode) currentNode.getFirstChild();
        while (iter != null)
        {
            _populateDocumentMap(iter, buff, documentMap,
                                 linkVector, namedAnchorTable);
            iter = (DNode) iter.getNextSibling();
        }

        return;

    }


    /**
     * Adds an image to the document map. If the image has an alt text
     * then that is used, otherwise if it is embedded within an anchor its
     * source is used, otherwise it is ignored completely.
     *
     * @param imageElement the DImageElement that we're handling.
     * @param buff the buffer collecting the document text.
     * @param documentMap Vector to contain the mapped document.
     */
    private void _handleImageNode(DImageElement imageElement,
                                  StringBuffer buff,
                                  Vector documentMap)
    {
        if (imageElement != null)
        {
            String altInformation = imageElement.getAlt();

            if (altInformation == null)
            {
                // OK so there isn't any alt to cover us, see if we're inside
                // of an anchor that will get us some text to read our for us.
                //
                DNode parent = (DNode) imageElement.getParentNode();
                if (parent != null)
                {
                    if (parent instanceof DAnchorElement)
                    {
                        String imageSrc = imageElement.getSrc();

                        if (imageSrc != null)
                            altInformation = imageSrc;
                    }
                }
            }

            // If we found true alt information for this node then chunk in
            // and add it to the text map and document string
            if ((altInformation != null) && (altInformation.length() > 0))
            {
                String imageString = IMAGE_IDENTIFIER + " " + altInformation;
                DocumentLine newLine = new DocumentLine(imageElement,
                    imageString, documentMap.size(), buff.length());

                documentMap.addElement(newLine);
                buff.append(newLine.getLine());
            }
        }

        return;
    }


    /**
     * Adds an input element to the document map. Hidden input elements are
     * ignored. The line holds the input type, the alt text if any, and for
     * submit buttons the button value.
     *
     * @param inputElement the DInputElement that we're handling.
     * @param buff the buffer collecting the document text.
     * @param documentMap Vector to contain the mapped document.
     */
    private void _handleInputNode(DInputElement inputElement,
                                  StringBuffer buff,
                                  Vector documentMap)
    {
        if (inputElement != null)
        {
            if (inputElement.getAttribute("type").
                equalsIgnoreCase("hidden") == false)
            {
                String typeInformation = inputElement.getType();
                String altInformation = inputElement.getAlt();

                String inputString = INPUT_IDENTIFIER + " " + typeInformation;
                if (altInformation != null)
                    inputString += " " + altInformation;
                if ((inputElement.getAttribute(111).
                     equalsIgnoreCase("submit")) && (inputElement.getValue() != null))
                     inputString += " " + inputElement.getValue();

                DocumentLine newLine = new DocumentLine(inputElement,
                    inputString, documentMap.size(), buff.length());

                documentMap.addElement(newLine);
                buff.append(newLine.getLine());
            }
        }

        return;
    }


    /**
     * Handles the text node data by splitting it into chunks and
     * creating a DocumentLine for each of the chunks.<BR>
     *
     * @param textNode the DTextNode being analyzed
     * @param buff the buffer collecting the document text.
     * @param documentMap Vector to contain the mapped document.
     */
    private void _handleTextNode(DTextNode textNode, StringBuffer buff,
                                 Vector documentMap)
    {
        // Setup a lineBreakIterator for the document so we can find word boundaries
        BreakIterator iterator = BreakIterator.getLineInstance(getLocale());

        // Each text node is handled on its own. A single line never spans two nodes, which lets
        // focus events match lines by node.
        String remainingText = textNode.getData();

        // Throw away script code.
        if (textNode.getParentNode().getLocalName().
            equalsIgnoreCase("script") == true)
        {
            return;
        }

        // Split the text into manageable chunks.
        while (remainingText.length() > 0)
        {
            int beforeLine = 0;
            int afterLine = remainingText.length();

            // Text at or under FAKE_LINE_LENGTH becomes one line unchanged. Longer text is cut at
            // a line-break boundary near the limit. For example, with a limit of 250 and a
            // 600-character run, the first cut falls at the last break at or before position 250.
            if (remainingText.length() > FAKE_LINE_LENGTH)
            {
                iterator.setText(remainingText);

                // Find the line break boundaries around the fixed line length
                afterLine = iterator.following(FAKE_LINE_LENGTH);
                // previous() after following(FAKE_LINE_LENGTH) gives the break at or before the
                // limit. The chunk is normally cut there, so lines stay no longer than the limit
                // whenever such a break exists.
                beforeLine = iterator.previous();

                if (beforeLine == BreakIterator.DONE)
                    beforeLine = 0;
                if (afterLine == BreakIterator.DONE)
                    afterLine = remainingText.length();
            }

            String newLine = "";
            // A before-break of 0 means no break exists inside the first FAKE_LINE_LENGTH
            // characters. The chunk then runs to the next break after the limit, so every pass
            // consumes at least one character and the loop ends.
            if (beforeLine == 0)
            {
                // No usable break before the fixed line length, so use the
                // afterLine break instead. In the worst case this will be
                // the end of the text.
                newLine = remainingText.substring(0, afterLine);
                remainingText = remainingText.substring(afterLine);
            }
            else
            {
                newLine = remainingText.substring(0, beforeLine);
                remainingText = remainingText.substring(beforeLine);
            }

            // Replace non-breaking spaces and trim surrounding whitespace
            char spaceNBSP = 160; // &nbsp;
            // Non-breaking spaces are changed to plain spaces first, so the following trim() also
            // removes them from the ends of the chunk.
            newLine = newLine.replace(spaceNBSP, ' ');
            newLine = newLine.trim();

            // Don't record this as a new line if the String is empty
            if (newLine.length() > 0)
            {
                // The line number is the current map size and the offset is the current buffer
                // length, taken before the append. Line N therefore sits at index N of the map and
                // starts at its own offset in _text.
                DocumentLine documentLine = new DocumentLine(textNode, newLine,
                    documentMap.size(), buff.length());
                documentMap.addElement(documentLine);
                buff.append(documentLine.getLine());
            }
        } // end while

        return;
    }


    /**
     * Processes an anchor tag found while processing the document. Anchors
     * with an HREF are added to the link list and the document map; named
     * anchors are recorded so a goto can find the line that follows them.
     *
     * @param anchor a DAnchor element that we're dealing with.
     * @param buff the buffer collecting the document text.
     * @param documentMap Vector to contain the mapped document.
     * @param linkVector Vector of documentLink information.
     * @param namedAnchorTable Table of named anchors.
     */
    private void _handleLinkNode(DAnchorElement anchor,
                                 StringBuffer buff,
                                 Vector documentMap,
                                 Vector linkVector, Hashtable namedAnchorTable)
    {
        if (anchor != null)
        {
            // The link's start offset is the buffer length before its line is appended. It matches
            // the offset of the DocumentLine created just below, so getStartIndex and the line
            // offset agree.
            DocumentLink aLink = new DocumentLink(anchor, buff.length());

            // If the link is a real link, maintain information about that
            // and add the text to the accessibility text parsing engine.
            if (aLink.getHREF() != null)
            {
                // Only anchors with an href become links and lines. A bare named anchor adds no
                // text and only records a position.
                linkVector.addElement(aLink);

                DocumentLine newLine = new DocumentLine(anchor,
                    aLink.getLinkText(), documentMap.size(), buff.length());
                documentMap.addElement(newLine);
                buff.append(newLine.getLine());
            }

            // Record named anchors so a goto can find the following line.
            String anchorName = aLink.getName();

            if (anchorName != null)
            {
                // The stored value is the map size after any link line was added. It is the number
                // of the line that will follow the anchor, and it can equal the map size when the
                // anchor comes last. _handleGotoEvent clamps that case to the last line.
                namedAnchorTable.put(anchorName, new Integer(documentMap.size()));
            }
        }

        return;
    }


    //=== Private Data Fields


    // Real utility variables used internally
    private AccessibleContext    _proxyContext     = null;

    // Component that is told the current line for the screen reader
    private ScreenReaderStatusComponent _statusComponent = null;

    // The document Pilot, DDocument, and top level body of the document.
    private ThePilot             _pilot            = null;
    private DDocument            _document         = null;
    private DElement             _body             = null;

    // A named used for the accessibility Name
    private String  _fixedAccessibleName   = null;

    // A fixed description description, if any
    private String _fixedAccessibleDescription = null;

    // The title of the page we are reading
    private String _documentTitle = null;

    // The actual text that this element represents, we use a BreakIterator
    // with the String to parse off words, sentences and other elements.
    private String    _text   = "";

    // The lineMap contains an entry per displayed line of html data.
    private Vector _lineMap = null;

    // The linkVector is a collection of DocumentLink objects that are true
    // anchors in our page.
    private Vector _linkVector = null;

    // Maps anchor names to the line number following the anchor, so a
    // goto can move to them.
    private Hashtable _namedAnchorTable = null;

    // The absolute character position of this element's caret.
    private int _caretPosition = 0;

    // The line that we are currently on, if known.
    private DocumentLine _currentLine = null;

    // To aid in keyboard navigation, we make up character widths and
    // line heights, and split text into chunks of a fixed length.
    private static int FAKE_CHAR_WIDTH  = 14;
    private static int FAKE_CHAR_HEIGHT = 14;
    private static int FAKE_LINE_LENGTH = 250;

    // Since we are using a known set of text-identifiers every time
    // we display anchors and images, we define those explicitly here.
    private String LINK_IDENTIFIER = "LINK";
    private String INPUT_IDENTIFIER = "INPUT";
    private String IMAGE_IDENTIFIER = "IMAGE";

    private String HYPERTEXT_ACCESSIBLE_DESCRIPTION = "HTML Page";



    /**
     *
     * Utility class used to parse out each anchor, this/these represent the
     * URLs that a given AccessibleHypertext object knows about and may request
     * activation on.
     *
     */
    public class DocumentLink extends AccessibleHyperlink
    {
        /**
         * Creates the AccessibleHyperlink object from the parse information
         * of the document itself. <P>
         *
         * We build the text from the anchor in this step.
         *
         * @param anchor the DAnchorElement we are creating this link on.
         * @param documentOffset the offset of the link text in the document text.
         */
        public DocumentLink(DAnchorElement anchor, int documentOffset)
        {
            _linkElement = anchor;
            _documentOffset = documentOffset;
            _isValid = true;

            try
            {
                // The href is resolved against the outer document. Any failure, including a
                // missing href, leaves the URL null; the action object is then null while the link
                // still counts as valid.
                _linkURL = new URL(_document.resolveUrl(_linkElement.getHref()));
            }
            catch (Exception e)
            {
                _linkURL = null;
            }

            _populateLinkText();

            return;
        }


        /**
         * Returns the link text that will be read by a screen reader for
         * this link. It will already have the link identifier prefixed
         * to it.
         * @return the String containing the text for this link.
         */
        public String getLinkText()
        {
            return (_linkText);
        }


        /**
         * Returns the raw HREF attribute of the anchor element.
         *
         * @return the HREF attribute, or null if the anchor has none
         */
        public String getHREF()
        {
            return (_linkElement.getAttribute(46));
        }


        /**
         * Returns the name of the anchor tag if is has one.
         */
        public String getName()
        {
            return (_linkElement.getAttribute(63));
        }


        /**
         * Returns the URL for this link, resolved against the document itself.
         *
         * @return the URL to be navigated to when this link is selected, or null if it could not be resolved
         */
        public URL getLinkURL()
        {
            return (_linkURL);
        }


        /**
         * Setting valid to false creates a link that takes no action.
         * All of the functionality to interact with a valid link is taken
         * away. You can't activate the item (or display its name/description).
         *
         * @param isValid boolean to set validity.
         */
        public void setValid(boolean isValid)
        {
            _isValid = isValid;
        }


        //=== Implemented AccessibleHyperlink abstract methods


        /**
         * Returns true if this link is still valid. This is and always
         * will be tracked on a link to link basis.
         */
        public boolean isValid()
        {
            return (_isValid);
        }


        /**
         * Returns 1, the number of actions for a link element.
         *
         * @return 1 (only a single action for this accessibility object)
         */
        public int getAccessibleActionCount()
        {
            return (1);
        }


        /**
         * Performs the specified Action on the object. Our one and only action
         * is activating this link, as long as the link is still valid.
         *
         * @return true if the action was performed, otherwise false
         */
        public boolean doAccessibleAction(int i)
        {
            boolean isDone = false;

            // Action 0 is the only action. It is refused once the link has been invalidated by a
            // document clear, so stale links cannot click elements of an unloaded page.
            if ((i == 0) && (isValid() == true))
            {
                _linkElement.click();
                isDone = true;
            }
            return (isDone);
        }


        /**
         * Returns the String description of the action to be performed on
         * this object, which is the link text.
         *
         * @param i the 0-based index of the action
         * @return a String description of the action
         * @see #getAccessibleActionCount
         */
        public String getAccessibleActionDescription(int i)
        {
            String description = null;

            if ((i == 0) && (isValid() == true))
            {
                description = _linkText;
            }
            return (description);
        }


        /**
         * Returns a Object representing the action, which is just the URL
         * referenced by the link.
         *
         * @return the Object representing the action to be performed, or null if the action has no Object and is conveyed purely through the name of the action
         */
        public Object getAccessibleActionObject(int i)
        {
            Object obj = null;

            if ((i == 0) && (isValid() == true))
                obj = _linkURL;

            return (obj);
        }


        /**
         * Returns the Accessible representation of the object which
         * can be activated as a result of performing the specified action.
         *
         * @return the Accessible anchor for the given action
         */
        public Object getAccessibleActionAnchor(int i)
        {
            return (getAccessibleActionDescription(i));
        }


        /**
         * Returns the start index of the link. This is relative to
         * the accessible text object that owns this portion of the
         * document.
         *
         * @return the zero-based start index of the link
         */
        public int getStartIndex()
        {
            return (_documentOffset);
        }


        /**
         * Returns the end index of the link. This is relative to
         * the accessible text object that owns this portion of the
         * document.
         *
         * @return the zero-based end index of the link
         */
        public int getEndIndex()
        {
            return (_documentOffset + _linkText.length());
        }


        //=== Private Methods


        private void _populateLinkText()
        {
            Vector tempVector = new Vector();
            StringBuffer tempBuffer = new StringBuffer("");
            Hashtable tempTable = new Hashtable();

            // The anchor's children go through the same walk, but into throwaway buffers. This
            // keeps link text built by the same rules as page text without adding lines, links or
            // names to the real maps.
            DNode iter = (DNode) _linkElement.getFirstChild();
            while (iter != null)
            {
                // The same temporary vector is passed as both line map and link vector. Nested
                // entries are discarded after the text is collected.
                _populateDocumentMap(iter, tempBuffer, tempVector, tempVector, tempTable);
                iter = (DNode) iter.getNextSibling();
            }

            tempVector.removeAllElements();
            // Link text always starts with the link identifier and a space. For example, an anchor
            // reading "Home" gives "LINK Home.", because each collected line gained a period.
            _linkText = LINK_IDENTIFIER + " " + tempBuffer.toString();
        }
        // end _populateLinkText


        //=== Private Data Fields


        // Real fields and bindings that this object manages
        private DAnchorElement _linkElement = null;

        // The offset of the text for this link in the document
        private int _documentOffset = 0;

        private String _linkText = "";
        private URL _linkURL = null;

        private boolean _isValid = true;
    } // end class DocumentLink


    /**
     *
     * Utility class to maintain a line map. This is a small class used
     * to do handling of the pieces of text that represent single "lines"
     * of text when being rendered as part of the document.
     *
     */
    private class DocumentLine
    {




        /**
         * Constructs a line holding the given text and the DNode it came from.
         *
         * @param node the DNode associated with the line.
         * @param line the text of the line.
         */
        public DocumentLine(DNode node, String line)
        {
            _node    = node;
            _line    = line;
        }


        /**
         * Similar to the other constructor, but appends a period to the
         * line if it does not already end with a sentence terminator.
         *
         * @param node the DNode associated with the line.
         * @param line the text of the line.
         * @param lineNumber the line number of the document map that we believe we are on.
         * @param documentOffset the absolute offset into the entire document text string that this line is located at.
         */
        public DocumentLine(DNode node, String line, int lineNumber,
                            int documentOffset)
        {
            // Every stored line ends in '.', '?' or '!', because a period is appended when none is
            // there. Sentence iterators over _text then see a boundary after each line, and
            // getLength() counts the added period.
            _node = node;

            if ((line.endsWith(".") == true) ||
                (line.endsWith("?") == true) ||
                (line.endsWith("!") == true))
            {
                _line = line;
            }
            else _line = line + ".";

            _lineNumber = lineNumber;
            _documentOffset = documentOffset;
        }


        /**
         * Returns the line text as a String.
         *
         * @return a String representing the line.
         */
        public String getLine()
        {
            return (_line);
        }


        /**
         * Returns the length of the documentLine.
         *
         * @return the length of the line
         */
        public int getLength()
        {
            return (_line.length());
        }


        /**
         * Returns the node that this DocumentLine represented when the document
         * was initially parsed.
         */
        public DNode getNode()
        {
            return (_node);
        }


        /**
         * Returns the location within the document map that the node is found
         * at. This number represents the position in the ordered lineMap,
         * used in both line-up and line-down implementations.
         *
         * @return the line number within this document.
         */
        public int getLineNumber()
        {
            return (_lineNumber);
        }


        /**
         * Returns the document offset of the line, this is a useful number
         * for figuring out the range of a given line, or to map across to
         * the rendered document.
         *
         * @return the documentOffset of a given line.
         */
        public int getDocumentOffset()
        {
            return (_documentOffset);
        }




        /**
         * Sets the current line number.
         *
         * @param lineNumber the new line number for this documentLine.
         */
        public void setLineNumber(int lineNumber)
        {
            _lineNumber = lineNumber;

            return;
        }


        /**
         * Sets the current document offset.
         *
         * @param documentOffset the new documentOffset for this line.
         */
        public void setDocumentOffset(int documentOffset)
        {
            _documentOffset = documentOffset;

            return;
        }


        /**
         * This method will tell its DOM node that it should now get focus,
         * obviously the result of that will depend upon the capabilities
         * of that particular element.
         */
        public void requestFocus()
        {
            TheView view = (TheView) _document.getDefaultView();

            if (view != null)
            {
                if (_node instanceof DElement)
                    view.processFocusCall((DElement) _node);
                else
                    view.processBlurCall(_node);
            }

            return;
        }


        /**
         * Returns the rectangle representing the "bounds" of the given line,
         * using the fake character sizes.
         */
        public Rectangle getLineBounds()
        {
            Rectangle bounds = new Rectangle();

            // Bounds are synthetic: each character is FAKE_CHAR_WIDTH wide and each line
            // FAKE_CHAR_HEIGHT tall, stacked by line number. For example, line 3 with 10
            // characters covers x 0..140 and y 42..56.
            bounds.setSize(_line.length() * FAKE_CHAR_WIDTH, FAKE_CHAR_HEIGHT);
            bounds.setLocation(0, _lineNumber * FAKE_CHAR_HEIGHT);

            return (bounds);
        }


        /**
         * Returns the rectangle representing the bounds of a given character,
         * using the fake character sizes. An empty rectangle is returned for
         * an index outside the line.
         */
        public Rectangle getCharacterBounds(int charIndex)
        {
            Rectangle bounds = new Rectangle();

            if (charIndex >= 0 && charIndex < _line.length())
            {
                bounds.setSize(FAKE_CHAR_WIDTH, FAKE_CHAR_HEIGHT);
                // Character k of line n is placed at (k * 14, n * 14) with the default sizes.
                // getIndexAtPoint and getCharacterAtX rely on the same grid.
                bounds.setLocation(charIndex * FAKE_CHAR_WIDTH,
                                   _lineNumber * FAKE_CHAR_HEIGHT);
            }
            return (bounds);
        }


        /*
         *  Returns the character that is at a given x position
         */
        public int getCharacterAtX(int xPos)
        {
            // Integer division maps x to a column. For example, x = 30 gives index 2. The result
            // is an index within the line, not an offset into _text.
            int charIndex = xPos / FAKE_CHAR_WIDTH;
            if (charIndex > _line.length())
                charIndex = -1;
            return (charIndex);
        }

        //=== Private Data Fields


        // Real fields and bindings that this object manages
        private DNode       _node       = null;
        private String      _line       = null;
        private int         _lineNumber = 0;
        private int         _documentOffset = 0;

    } // end class DocumentLine


    // Prefixes list text with item counts and nesting information
    protected class ListInfo
    {

        public void setAllListInfo(DElement dElement)
        {
            if (dElement == null)
                return;

            // Lists found at any depth get annotated. Lists nested inside them are reached through
            // printChildren, not through this walk.
            for (Node currentDNode = dElement.getFirstChild(); currentDNode != null;
                 currentDNode = (DNode) currentDNode.getNextSibling())
            {
                if (currentDNode instanceof DElement &&
                    isListTag( (DElement) currentDNode) == true)
                {
                    printChildren( (DElement) currentDNode);
                }
                else if (currentDNode instanceof DElement)
                {
                    setAllListInfo( (DElement) currentDNode);
                }

            }
            return;
        }

        private int getNestedLevel(DElement dElement)
        {
            int count = 0;
            // The walk stops at the first list ancestor, so the level is only ever 0 or 1. It also
            // stops at the document node.
            for (Node node = dElement.getParentNode(); node != null && !(node instanceof DocumentImpl);
                 node = node.getParentNode())
            {
                if (node instanceof DElement &&
                    (((DElement) node).getNameId() == 61 ||
                     ((DElement) node).getNameId() == 90 ||
                     ((DElement) node).getNameId() == 27))
                {
                    count++;
                    break;
                }
            }
            return count;
        }

        private void printChildren(DElement currentDNode)
        {

            setListInfo(currentDNode);
            NodeList nodeList = currentDNode.getChildNodes();

            for (int j = 0; j < nodeList.getLength(); j++)
            {
                Node cNode = nodeList.item(j);
                if (cNode != null && cNode instanceof DElement && cNode.hasChildNodes())
                {

                    // Only the first child element that has children is checked for a list tag. A
                    // list wrapped by one element, such as an item, is still reached.
                    if (isChildHasListTag( (DElement) cNode))
                    {
                        DElement cElement = getChildListTag( (DElement) cNode);
                        printChildren(cElement);
                    }
                    else
                    {
                        if (isListTag( (DElement) cNode) == true)
                        {
                            printChildren( (DElement) cNode);
                        }
                    }

                }
            }
            return;
        }

        //To get child list tag
        private DElement getChildListTag(DNode pNode)
        {

            NodeList nodeList = pNode.getChildNodes();
            for (int j = 0; j < nodeList.getLength(); j++)
            {
                Node cNode = nodeList.item(j);
                if (cNode != null && cNode instanceof DElement && cNode.hasChildNodes())
                {
                    int nameId = ( (DElement) cNode).getNameId();
                    if (nameId == 61 ||
                        nameId == 90 ||
                        nameId == 27)
                    {
                        return (DElement) cNode;
                    }
                }
            }
            return null;
        }

        private boolean isChildHasListTag(DNode pNode)
        {
            NodeList nodeList = pNode.getChildNodes();
            for (int j = 0; j < nodeList.getLength(); j++)
            {
                Node cNode = nodeList.item(j);
                if (cNode != null && cNode instanceof DElement && cNode.hasChildNodes())
                {
                    return isListTag( (DElement) cNode);

                }
            }
            return false;
        }

        // List container elements have one of these name ids
        private boolean isListTag(DNode node)
        {
            int nameId = node.getNameId();
            if (nameId != 61 &&
                nameId != 90 &&
                nameId != 27)
                return false;
            return true;
        }

        private void setListInfo(DNode temp)
        {
            // Count the list item children
            int count = getChildNodeCountByTagName(temp,
                new int[]
                {53, 22});
            int nestedCount = getNestedLevel( (DElement) temp);
            DTextNode textNode = getFirstDTextNode(temp);
            // The list summary goes in front of the list's first text node. A list with no text
            // reachable through first children, or with no items, is left unchanged.
            if (textNode != null && count > 0)
            {
                String modified = "list with ";
                if (count == 1)
                {
                    modified = modified + count + " item ";
                }
                else
                {
                    modified = modified + count + " items ";
                }
                if (nestedCount > 0)
                    modified += " nesting level " + nestedCount + " ";
                // The list text becomes, for example, "list with 3 items  nesting level 1 "
                // followed by the original text.
                textNode.setData(modified + textNode.getData());
                Debug.p("set List Tag Info :" + textNode.getData());
            }
            return;
        }

        private int getChildNodeCountByTagName(DNode pNode, int[] tagName)
        {
            NodeList allList = pNode.getChildNodes();
            // Every child is cast to DNode, so text and comment children must be DNode subclasses
            // too.
            DNode nodes[] = new DNode[allList.getLength()];
            int count = 0;
            for (int i = 0; i < allList.getLength(); i++)
            {
                nodes[i] = (DNode) allList.item(i);
                for (int j = 0; j < tagName.length; j++)
                {
                    if (nodes[i].getNameId() == tagName[j])
                    {
                        count++;
                        if (pNode.getNameId() == 61 ||
                            pNode.getNameId() == 90 ||
                            pNode.getNameId() == 27)
                        {
                            DTextNode textNode = getFirstDTextNode(nodes[i]);
                            if (textNode != null)
                            {
                                String modified = count + " ";
                                textNode.setData(modified + textNode.getData());
                            }
                        }
                    }
                }
            }
            return count;
        }

        private DTextNode getFirstDTextNode(DNode temp)
        {
            // Only the chain of first children is searched. A text node behind an earlier element
            // sibling is not found.
            for (Node node = temp.getFirstChild(); node != null; node = node.getFirstChild())
            {
                if (node instanceof DTextNode)
                {
                    return (DTextNode) node;
                }
            }
            return null;
        }

    }



    // Prefixes table text with layout and header information
    protected class TableLayoutHeadInfo
    {
        /**
         * The document is the clone, so header lookups by id resolve within the copy being
         * annotated.
         */
        private DDocument _CopyDDocument;
        private String TABLE_TH_SCOPE = null;
        private String rowScopes[] = null;

        protected TableLayoutHeadInfo (DDocument copyDDocument)
        {
            _CopyDDocument = copyDDocument;
        }

        private DTextNode getValidDTextNode(TableElement tElement)
        {
            HTMLTableSectionElement htmlTableSectionTable =
                tElement.getTHead();

            // When a thead exists, the layout text is attached only to its first row. When there
            // is none, the first row of the whole table is used.
            if (htmlTableSectionTable != null)
            {
                HTMLCollection htmlCollection = htmlTableSectionTable.getRows();
                DTextNode textNodeThead = getChildWithDTextNode(htmlCollection);
                if (textNodeThead != null)
                    return textNodeThead;
            }
            else
            {
                HTMLCollection htmlCollection = tElement.getRows();
                if (htmlCollection.getLength() > 0)
                {
                    DTextNode textNode = getChildWithDTextNode(htmlCollection);
                    if (textNode != null)
                        return textNode;
                }
            }
            return null;
        }

        //in table, the <TH> contain id, and <TD> contain header.
        private void tableTHheadWithTDid(DElement nElement)
        {


                // With the headers option, a cell with a headers attribute is prefixed with the
                // trimmed text of the element whose id matches it.
                String headerAttr = nElement.getAttribute(44);
                if (headerAttr != null && nElement instanceof TableCellElement)
                {
                    DTextNode textNode = getFirstDTextNode(nElement);
                    if (textNode != null)
                    {
                        DElement element = (DElement) _CopyDDocument.
                            getElementById(nElement.getAttribute(44));
                        if (element != null)
                        {
                            DTextNode headTextNode = getFirstDTextNode(element);
                            if (headTextNode != null)
                                textNode.setData(headTextNode.getData().trim() +
                                    " " + textNode.getData());
                        }
                    }

                }
        }

        //scope is row
        private void tableTDScope(DElement firstTD,int colIndex)
        {
            String scopeAttr = firstTD.getAttribute(96);
            if (scopeAttr != null)
            {
                DNode pNode = firstTD.getParentDNode();
                // Only a name-id-81 cell with scope "row" in the first column spreads its text to
                // the other cells of its row.
                if (firstTD.getNameId() == 81 &&
                   scopeAttr.equalsIgnoreCase("row") &&
                   pNode instanceof TableRowElement &&
                   colIndex < 1)
                {
                    TableRowElement tableRowElement = (TableRowElement) pNode;
                    HTMLCollection rCells = tableRowElement.getCells();

                    for (int k = 1; k < rCells.getLength(); k++)
                    {
                        Node inCell = rCells.item(k);
                        if (inCell instanceof TableCellElement)
                        {
                            setModifiedDTextNodeData( (TableCellElement) inCell,
                                                     firstTD);
                        }
                    }

                }

            }

        }

        private void setTableTHScopeString(DElement nElement)
        {
            String colgroupString = null;

            String scope = nElement.getAttribute(96);
            if (scope != null)
            {
                DTextNode colgroup = getFirstDTextNode(nElement);
                colgroupString = colgroup.getData();
            }
            TABLE_TH_SCOPE = colgroupString;
            return;
        }

        private void tableTHScope(TableElement tElement,
                                  DElement nElement, int rowIndex,
                                  int columnIndex)
        {
            String tag = nElement.getTagName();
            String scope = nElement.getAttribute(96);
            if (tag.equals("TH") && scope != null)
            {
                // A colgroup heading is remembered only from the first row. It is then put in
                // front of later column headings in the same table.
                if (scope.equals("colgroup") && rowIndex == 0)
                {
                    setTableTHScopeString(nElement);
                }
                // Column headings are taken only from the first two rows. Each one is prefixed to
                // the cell in the same column of every later row, and abbr replaces the heading
                // text when present.
                if (scope.equals("col") && rowIndex < 2)
                {
                    DTextNode col = getFirstDTextNode(nElement);
                    String headString = col.getData();

                    String abbrString = nElement.getAttribute(1);
                    if (abbrString != null)
                    {
                        headString = abbrString;
                    }
                    if (TABLE_TH_SCOPE != null)
                    {
                        headString = TABLE_TH_SCOPE + " " + headString;
                    }

                    HTMLCollection htmlCollection = tElement.getRows();
                    for (int j = rowIndex + 1; j < htmlCollection.getLength();
                         j++)
                    {
                        Node rowNode = tElement.getRows().item(j);
                        if (rowNode instanceof TableRowElement)
                        {
                            TableRowElement tableRowElement = (TableRowElement) rowNode;
                            Node cNode = tableRowElement.getCells().item(
                                columnIndex);
                            if (cNode instanceof DElement)
                            {
                                setModifiedDTextNodeData( (DElement) cNode,
                                    headString);
                            }
                        }

                    }
                }
            }
            return;
        }

        private void setAccessibleTheadDetails(TableElement tElement)
        {

            HTMLCollection htmlCollection = tElement.getRows();

            // Row scopes are sized to the row count of the table. Entries are filled only when TH
            // and TD scope handling are both enabled.
            rowScopes = new String[getTableRowCounts(tElement)];

            // Visit every cell of every row, applying the header options
            // enabled through system properties.
            //
            int deep = htmlCollection.getLength();

            for (int i = 0; i < deep; i++)
            {
                Node firstNode = (Node) htmlCollection.item(i);
                if (firstNode instanceof HTMLTableRowElement)
                {
                    HTMLTableRowElement rowElement = (HTMLTableRowElement) firstNode;
                    HTMLCollection insideHtml = rowElement.getCells();

                    for (int j = 0; j < insideHtml.getLength(); j++)
                    {
                        Node node = insideHtml.item(j);

                        if (node instanceof DElement)
                        {

                            // Each option is read from system properties for every cell. All
                            // header options are off by default, so the defaults change no cell
                            // text.
                            boolean doTDWithHeaders = Defs.sysPropertyBoolean(
                                "ice.pilots.html4.swing.accessible.jaws.tableinfo.TDWithHeaders",
                                false);
                            if (doTDWithHeaders)
                            {
                                tableTHheadWithTDid( (DElement) node);
                            }
                            boolean doTDWithScope = Defs.sysPropertyBoolean(
                                "ice.pilots.html4.swing.accessible.jaws.tableinfo.TDWithScope",
                                false);
                            boolean doTHWithScope = Defs.sysPropertyBoolean(
                                "ice.pilots.html4.swing.accessible.jaws.tableinfo.THWithScope",
                                false);

                            // The scope options combine: THWithScope alone prefixes column
                            // headers, TDWithScope alone prefixes row headers, and both together
                            // use the combined pass that also appends the remembered row headers.
                            if (doTHWithScope && !doTDWithScope)
                            {
                                tableTHScope(tElement, (DElement) node, i, j);
                            }
                            if (doTDWithScope && !doTHWithScope)
                            {
                                tableTDScope( (DElement) node, j);
                            }

                            if (doTDWithScope && doTHWithScope)
                            {
                                tableTHTDScope(tElement, (DElement) node, i, j);
                            }
                        }
                    }
                }
            }
            return;
        }

        // Returns the cell if it is a row header cell with scope "row", else null
        private DElement getTableTDScopeElement(DElement firstTD)
        {
            String scopeAttr = firstTD.getAttribute(96);
            DElement temp = null;

            DNode pNode = firstTD.getParentDNode();
            if (scopeAttr != null &&
               firstTD.getNameId() == 81 &&
               scopeAttr.equalsIgnoreCase("row") &&
               pNode instanceof TableRowElement)
            {
                temp = firstTD;
            }

            return temp;
        }


        // Applies both column and row scope headers to the cells
        private void tableTHTDScope(TableElement tElement,
                                    DElement nElement, int rowIndex,
                                    int columnIndex)
        {
            String tag = nElement.getTagName();
            String scope = nElement.getAttribute(96);
            if (tag.equals("TH") && scope != null)
            {
                if (scope.equals("colgroup") && rowIndex == 0)
                {
                    setTableTHScopeString(nElement);
                }
                if (scope.equals("col") && rowIndex < 2)
                {
                    DTextNode col = getFirstDTextNode(nElement);
                    String headString = col.getData();

                    String abbrString = nElement.getAttribute(1);
                    if (abbrString != null)
                    {
                        headString = abbrString;
                    }
                    if (TABLE_TH_SCOPE != null)
                    {
                        headString = TABLE_TH_SCOPE + " " + headString;
                    }

                    HTMLCollection htmlCollection = tElement.getRows();
                    for (int j = rowIndex + 1; j < htmlCollection.getLength();
                         j++)
                    {
                        Node rowNode = tElement.getRows().item(j);
                        if (rowNode instanceof TableRowElement)
                        {
                            TableRowElement tableRowElement = (TableRowElement) rowNode;
                            Node cNode = tableRowElement.getCells().item(
                                columnIndex);
                            if (cNode instanceof DElement)
                            {
                                // headString is restored after each row, so a row header appended
                                // for one row does not carry into the next.
                                String scopeTemp = headString;
                                if (rowScopes[j] != null &&
                                    getTableTDScopeElement( (DElement) cNode) ==
                                    null)
                                {
                                    headString = headString + " " + rowScopes[j];
                                }
                                // Row headers are recorded from the first column only. They are
                                // appended to later column headings in the same row, but not to
                                // the header cell itself.
                                if (columnIndex == 0)
                                {
                                    DElement testElement = getTableTDScopeElement(
                                        (DElement) cNode);
                                    if (testElement != null)
                                    {
                                        rowScopes[j] = getFirstDTextNode(testElement)
                                            .getData();
                                    }
                                }

                                setModifiedDTextNodeData( (DElement) cNode,
                                    headString);
                                headString = scopeTemp;
                            }
                        }
                    }
                }
            }
            return;
        }


        private void setModifiedDTextNodeData(DElement oldElement,
                                              String headString)
        {

            DTextNode oldNode = getFirstDTextNode(oldElement);
            if (oldNode != null)
                oldNode.setData(headString.trim() + " " + oldNode.getData());

            return;
        }

        private void setModifiedDTextNodeData(DElement oldElement,
                                              DElement headElement)
        {

            DTextNode oldNode = getFirstDTextNode(oldElement);
            DTextNode insertNode = getFirstDTextNode(headElement);
            if (oldNode != null && insertNode != null)
                oldNode.setData(insertNode.getData().trim() + " " +
                                oldNode.getData());

            return;
        }

        private int getTableColCounts(DNode node)
        {
            int numCols = -1;
            if (node instanceof TableElement)
            {
                TableElement tableElement = (TableElement) node;
                for (int i = 0; i < tableElement.getRows().getLength(); i++)
                {
                    HTMLTableRowElement htmlTableRowElement = (HTMLTableRowElement)
                        tableElement.
                        getRows().item(i);
                    int temp = htmlTableRowElement.getCells().getLength();

                    if (temp > numCols)
                    {
                        numCols = temp;
                    }
                }
                return numCols;
            }
            return numCols;
        }

        private int getTableRowCounts(DNode node)
        {
            int rowCount = -1;
            if (node instanceof TableElement)
            {
                TableElement tableElement = (TableElement) node;
                rowCount = tableElement.getRows().getLength();
                return rowCount;
            }
            return rowCount;
        }

        private void setAccessibleTableDetails(TableElement tElement )
        {
            String summary = tElement.getSummary();

            // The column count is the largest cell count of any row. Both counts are -1 for a
            // non-table node.
            int colCounts = getTableColCounts(tElement);
            int rowCounts = getTableRowCounts(tElement);
            String tableLayout = " this is a table with " + colCounts +
                " columns and " + rowCounts + " rows ";

            HTMLTableCaptionElement htmlTableCaption = tElement.getCaption();
            if (htmlTableCaption != null)
            {
                DTextNode textNodeCaption = getFirstDTextNode( (DNode)
                    htmlTableCaption);
                // The layout text is added only when the table has more than one row or column, so
                // single-cell tables are left as written.
                if (textNodeCaption != null &&
                    (colCounts > 1 || rowCounts > 1))
                {
                    String modified = "caption " + textNodeCaption.getData();
                    if (summary != null)
                        modified += " summary " + summary + tableLayout;
                    else
                        modified += tableLayout;
                    // With a caption the text becomes, for example, "caption Prices summary S this
                    // is a table with 3 columns and 4 rows ".
                    textNodeCaption.setData(modified);
                }
            }
            else
            {
                DTextNode textNode = getValidDTextNode(tElement);
                if (textNode != null && (colCounts > 1 || rowCounts > 1))
                {
                    String modified = "";
                    if (summary != null)
                        modified += summary + tableLayout;
                    modified = tableLayout + textNode.getData();
                    textNode.setData(modified);
                }
            }
            return;
        }

        private DTextNode getChildWithDTextNode(HTMLCollection htmlCollection)
        {

            // Only the first row is searched. The first cell yielding a text node wins.
            if (htmlCollection.getLength() > 0 &&
                htmlCollection.item(0) instanceof HTMLTableRowElement)
            {
                // Return the first text found in the cells of the first row.
                Node firstNode = (Node) htmlCollection.item(0);
                HTMLTableRowElement rowElement = (HTMLTableRowElement) firstNode;
                HTMLCollection insideHtml = rowElement.getCells();
                for (int j = 0; j < insideHtml.getLength(); j++)
                {
                    Node node = insideHtml.item(j);

                    DTextNode textNode = getFirstDTextNode( (DNode) node);

                    if (textNode != null)
                        return textNode;

                }
            }
            return null;

        }


        public void setTableLayoutHeadInfo(DDocument dDocument)
        {
            // Only elements found under the name "TABLE" in the copied document are annotated.
            // Header handling runs before the layout text is added, and the layout text is on by
            // default.
            NodeList nodeList = dDocument.getElementsByTagName("TABLE");

            DNode nodes[] = new DNode[nodeList.getLength()];

            for (int i = 0; i < nodeList.getLength(); i++)
            {

                DNode node = (DNode) nodeList.item(i);
                nodes[i] = node;
                if (node instanceof TableElement)
                {
                    setAccessibleTheadDetails( (TableElement) node);

                    boolean doTableLayout = Defs.sysPropertyBoolean(
                        "ice.pilots.html4.swing.accessible.jaws.tableinfo.tableLayout",
                        true);

                    if (doTableLayout)
                    {
                        setAccessibleTableDetails( (TableElement) node);
                    }
                }
            } // end top level for-loop

            return;
        }

        private DTextNode getFirstDTextNode(DNode temp)
        {
            for (Node node = temp.getFirstChild(); node != null; node = node.getFirstChild())
            {
                if (node instanceof DTextNode)
                {
                    return (DTextNode) node;
                }
            }
            return null;
        }

    }

}
