/*
 * Implements the script-visible window object on top of a Viewport. Script property reads,
 * property writes and method calls arrive by name at getDynamicValue, setDynamicValue and
 * execDynamicMethod. Each of these first lets the viewport's Pilot answer, and otherwise maps the
 * name through toDynamicId to a numeric id and dispatches on it with a switch. Timers, status
 * text, dialog return values and the XMLHttpRequest objects made here are held per window and
 * dropped by unlinkAllSlots. Navigation, opening, closing and content loading are handed to
 * StormBase. The opener and dialog arguments reach a new window as properties set on its Viewport
 * before configureViewport, and the constructor reads them back.
 */
package ice.scripters;

import ice.debug.Debug;
import ice.storm.CallbackAdapter;
import ice.storm.ContentLoader;
import ice.storm.DocPane;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Pilot;
import ice.storm.Scripter;
import ice.storm.ScripterCallback;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.ViewportGuiParams;
import ice.util.Defs;
import ice.util.alg.HashArray;
import ice.util.alg.Session;
import ice.util.net.URLResolver;
import ice.util.security.SecurityKit;

import java.awt.Component;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/** This class represents the builtin 'window' object, that is
 visible to JavaScript.  <p>

 <br>
 <em> Properties sketch:</em>

 <ul>
 <li>  defaultStatus  </li>
 <li>  document       </li>
 <li>  frames         </li>
 <li>  history        </li>
 <li>  length         </li>
 <li>  location       </li>
 <li>  name           </li>
 <li>  opener         </li>
 <li>  parent         </li>
 <li>  self           </li>
 <li>  status         </li>
 <li>  top            </li>
 </ul>

 <br>
 <em> Methods sketch: </em>
 <ul>
 <li>  alert()        </li>
 <li>  back()         </li>
 <li>  close()        </li>
 <li>  confirm()      </li>
 <li>  focus()        </li>
 <li>  forward()      </li>
 <li>  home()         </li>
 <li>  open()         </li>
 <li>  prompt()       </li>
 </ul>
 */
public final
class WindowObj extends DynamicObject {
   
   /**
    * True only when Debug.extra is on and the system property is set. In that case both open and
    * script_showDialog discard any parsed window features, so the viewports they create never get
    * GuiParams.
    */
   private static final boolean ignore_window_decoration =
        Debug.extra && Defs.booleanProperty("ice.debug.ignore_window_decoration");
   
   /**
    * Viewport property key holding the window that opened the viewport.
    */
   private static final Object WINDOW_OPENER_PROPERTY = new Object();
   /**
    * These keys are fresh Object instances, so they match only by identity and cannot collide with
    * string-named viewport properties such as "scrolling". Being private, they are set only by
    * this class. DIALOG_ARGS_PROPERTY carries the showDialog argument to the dialog's window.
    */
   private static final Object DIALOG_ARGS_PROPERTY = new Object();
   /**
    * The navigator and screen keys name entries in the StormBase session, so every window of one
    * session shares the same NavigatorObj and ScreenObj.
    */
   private static final Object STORM_NAVIGATOR_KEY = new Object();
   private static final Object STORM_SCREEN_KEY = new Object();
   
   /**
    * One pending setTimeout or setInterval callback. It acts only while it is still the exact
    * object stored under its id in the window's timerMap. Removing the id, or clearing the map in
    * unlinkAllSlots, therefore cancels it without taking it off the event-thread queue.
    */
   private static final
   class ScriptTimer implements Runnable {
      
      final WindowObj window;
      
      int timer_id;
      boolean shouldRepeat;
      Object function;
      long delay;
      Object[] args;
      DynEnv env;
      
      ScriptTimer(WindowObj window_arg) {
         this.window = window_arg;
      }
      
      public void run() {
         HashArray timerMap = window.timerMap;
         // The identity check makes a cleared timer, or one whose page was unlinked, a no-op when
         // its delay expires.
         if (this == timerMap.get(timer_id)) {
            Viewport view = window.theView;
            // Without a view the callback is neither run nor rescheduled, and the entry is left in
            // the map.
            if (view != null) {
               // The boolean from evalCallback decides whether an interval continues. A false
               // result ends it exactly like a one-shot timeout, and its entry is removed.
               boolean ret = env.getScripter().evalCallback(view, function, args);
               if (ret && shouldRepeat) {
                  // Reschedules this same object with the stored delay, so the id the script holds
                  // stays valid for clearInterval.
                  window.storm.runOnEventThreadLater(this, delay);
               } else {
                  timerMap.remove(timer_id);
               }
            }
         }
      }
   } //  End of the class ScriptTimer
   
   public static WindowObj create(StormBase storm, Viewport view) {
      return new WindowObj(storm, view);
   }
   
   /**
    * Lower bound in milliseconds for every timer delay. It is read once per class load from the
    * ice.scripters.minTimeout system property, defaulting to 5.
    */
   private static final int minimalTimeout = getMinimalTimeout();
   /**
    * Next id that setTimer hands out. Ids count from 0 per window and restart at 0 after overflow.
    */
   private int nextTimerID = 0;
   /**
    * Replaced by a new object in unlinkAllSlots, so a reference taken before an unlink no longer
    * matches by identity afterwards.
    */
   Object pageTag = new Object();
   /**
    * Maps a timer id to its ScriptTimer. ScriptTimer.run consults it on every firing.
    */
   final HashArray timerMap = new HashArray();
   StormBase storm;
   /**
    * Timers, changeLocation, getPilot and script_getClosed check this for null; getDocument,
    * getName, getTop and the dialog and open paths dereference it directly.
    */
   Viewport theView;
   /**
    * Window whose open or showDialog created this viewport, read from the viewport in the
    * constructor. It is null for any other viewport, and in that case close is refused when there
    * is no host callback.
    */
   WindowObj theOpener;
   /**
    * _defaultStatus is only stored and read back. _currentStatus is compared with the new text
    * before a statusLine change is fired to the pilot.
    */
   String _defaultStatus = "";
   String _currentStatus = "";
   final HistoryObj theHistory = new HistoryObj(this);
   final LocationObj theLocation = new LocationObj(this);
   final FramesList theFrames = new FramesList(this);
   /**
    * XMLHttpRequest objects created by newXMLHttpRequest, kept so that unlinkAllSlots can unlink
    * each of them with the page and then forget them.
    */
   final Vector xmlHttpRequestList = new Vector();
   
   /////////////////////////////////////////////////////////////////////////
   //
   //    dialog
   //
   /////////////////////////////////////////////////////////////////////////
   
   private Object dialogArgs = null;
   /**
    * What a script running in this dialog window assigns to returnValue. When this window is
    * unlinked, the value is copied into the opener's childDialogReturnValue.
    */
   private Object dialogReturnValue = null;
   /**
    * Filled in by a child dialog's unlinkAllSlots, and returned by script_showDialog for a modal
    * dialog.
    */
   private Object childDialogReturnValue = null;
   
   /**
    * Picks up the opener and the dialog arguments that open or script_showDialog stored on the
    * viewport before configuring it. Both are null for a viewport created any other way.
    */
   public WindowObj(StormBase storm_arg, Viewport view) {
      this.storm = storm_arg;
      theView = view;
      theOpener = (WindowObj) view.getProperty( WINDOW_OPENER_PROPERTY);
      dialogArgs = view.getProperty(DIALOG_ARGS_PROPERTY);
   }
   
   /**
    * Tears the window down. The dialog return value is handed to the opener first, while this
    * window's state is still intact. Then pageTag is replaced, all pending timers are dropped so
    * queued ScriptTimers become no-ops, and the history, location, frames and request objects are
    * unlinked.
    */
   public void unlinkAllSlots() {
      if (theOpener != null) {
         theOpener.childDialogReturnValue = dialogReturnValue;
      }
      pageTag = new Object();
      timerMap.clear();
      super.unlinkAllSlots();
      theHistory.unlinkAllSlots();
      theLocation.unlinkAllSlots();
      theFrames.unlinkAllSlots();
      // xmlhttprequest
      if (!xmlHttpRequestList.isEmpty()) {
         // Each request created for this window is unlinked, and the list is then emptied so the
         // same requests are not unlinked again on a later call.
         for (Enumeration _xmlHttpRequests = xmlHttpRequestList.elements(); _xmlHttpRequests.hasMoreElements();) {
            ((XMLHttpRequestObj) _xmlHttpRequests.nextElement()).unlinkAllSlots();
         }
         // Clears the vector
         xmlHttpRequestList.removeAllElements();
      }
   }
   
   /**
    * Returns whatever window object the viewport stores, cast to WindowObj.
    */
   public static WindowObj getWindow(Viewport view) {
      return (WindowObj) view.getWindowObj();
   }
   
   /**
    * Reports closed when there is no view, or when the view has no top-level container. The
    * do/while(false) only gives break a target.
    */
   private boolean script_getClosed() {
      boolean isClosed = false;
      do {
         if (theView == null) {
            isClosed = true;
            break;
         }
         if (theView.getTopLevelContainer() == null) {
            isClosed = true;
            break;
         }
      } while (false);
      return isClosed;
   }
   
   public DynamicObject getDocument() {
      DynamicObject result = theView.getDocumentObject();
      return result;
   }
   
   /**
    * A viewport flagged by isSyntheticName reports an empty name, so scripts read "" for it
    * instead of its internal name.
    */
   public String getName() {
      if (theView.isSyntheticName()) {
         return "";
      }
      return theView.getName();
   }
   
   public Viewport getViewport() {
      return theView;
   }
   
   /**
    * Returns null at the top of the tree. script_getParent turns that null into this window, so
    * parent of a top-level window is itself.
    */
   public WindowObj getParent() {
      Viewport parent_view = theView.getParent();
      if (parent_view != null) {
         return getWindow(parent_view);
      }
      return null;
   }
   
   public WindowObj script_getParent() {
      WindowObj result = getParent();
      if (result == null) {
         result = this;
      }
      return result;
   }
   
   public FramesList getFrames() {
      return theFrames;
   }
   
   /**
    * Follows parent links until it reaches a viewport with no parent, and returns that viewport's
    * window. For a top-level window this is the window of theView.
    */
   public WindowObj getTop() {
      Viewport v = theView;
      for (;;) {
         Viewport parent_view = v.getParent();
         if (parent_view == null) {
            return getWindow(v);
         }
         v = parent_view;
      }
   }
   
   public LocationObj getLocation() {
      return theLocation;
   }
   
   /**
    * Reads the current size of the pilot component, or 0 when there is none. outerHeight and
    * outerWidth are served by these same two methods.
    */
   private int getInnerHeight() {
      Component c = theView.getPilotComponent();
      return c != null ? c.getSize().height : 0;
   }
   
   private int getInnerWidth() {
      Component c = theView.getPilotComponent();
      return c != null ? c.getSize().width : 0;
   }
   
   private DocPane getDocPane() {
      Pilot pilot = getPilot();
      if (pilot != null) {
         return pilot.getDocPane();
      }
      return null;
   }
   
   /**
    * Scroll offsets of the document pane; 0 when there is no pilot or no pane.
    */
   private int getPageXOffset() {
      DocPane pane = getDocPane();
      if (pane != null) {
         return pane.getScrollX();
      }
      return 0;
   }
   
   private int getPageYOffset() {
      DocPane pane = getDocPane();
      if (pane != null) {
         return pane.getScrollY();
      }
      return 0;
   }
   
   /**
    * The first caller in a session creates the NavigatorObj and then uses whatever initEntry
    * returns rather than its own new object, so all windows share the instance the session keeps.
    */
   private NavigatorObj getNavigator() {
      Session session = storm.getSession();
      NavigatorObj x = (NavigatorObj) session.getEntry(STORM_NAVIGATOR_KEY);
      if (x == null) {
         x = new NavigatorObj(storm);
         x = (NavigatorObj) session.initEntry(STORM_NAVIGATOR_KEY, x);
      }
      return x;
   }
   
   private Pilot getPilot() {
      Viewport view = theView;
      if (view != null) {
         Pilot pilot = view.getPilot();
         if (pilot != null) {
            return pilot;
         }
      }
      return null;
   }
   
   /**
    * Same pattern as getNavigator: created on first use and shared through the session entry.
    */
   private ScreenObj getScreen() {
      Session session = storm.getSession();
      ScreenObj x = (ScreenObj) session.getEntry(STORM_SCREEN_KEY);
      if (x == null) {
         x = (ScreenObj) session.initEntry(STORM_SCREEN_KEY, new ScreenObj());
      }
      return x;
   }
   
   /** Resolves a script supplied URL against the base URL of the
    *  context viewport, this window or its opener, in that order.
    */
   private String resolveScriptUrl(String uriFragment) {
      if (uriFragment != null) {
         String base = null;
         // A context viewport equal to theView is skipped because theView's base is tried next
         // anyway. The opener's base serves only when neither view has one. A null fragment yields
         // null, which open treats as "nothing to load".
         Viewport view = theView.getContextViewport();
         if (view != null && view != theView) {
            base = view.getBaseUrl();
         }
         if (base == null) {
            base = theView.getBaseUrl();
            if (base == null && theOpener != null) {
               base = theOpener.theView.getBaseUrl();
            }
         }
         return URLResolver.resolve(base, uriFragment);
      }
      return null;
   }
   
   /**
    * A location that some scripter claims as code, such as a javascript: URL, is evaluated in this
    * view rather than navigated to. Any other location is resolved against the base URL and loaded
    * later on the event thread.
    */
   void setLocation(String loc) {
      
      // location.href = 'javascript: .... ' issue
      Scripter scripter = storm.getScripterForCodeLocation(loc);
      if (scripter != null) {
         scripter.evalCodeLocation(theView, loc);
      } else {
         changeLocation(resolveScriptUrl(loc));
      }
   }
   
   /**
    * Posted with zero delay so that rendering runs on the event thread. theView is checked again
    * at run time, because the window may have lost its view by then.
    */
   private void changeLocation(final String uri) {
      // render on the event thread
      storm.runOnEventThreadLater( new Runnable() {
         public void run() {
            Viewport view = theView;
            if (view != null) {
               storm.renderContent(uri, null, theView.getId());
            }
         }
      }, 0l);
   }
   
   /**
    * Only a changed text is stored and sent to the pilot, as a statusLine property change with
    * null as the old value.
    */
   private void script_setStatus(String newStatus) {
      if (!_currentStatus.equals(newStatus)) {
         _currentStatus = newStatus;
         Pilot pilot = getPilot();
         if (pilot != null) {
            pilot.firePropertyChange("statusLine", null, newStatus);
         }
      }
   }
   
   /**
    * A null message is shown as empty text. The alert goes through the host callback inside
    * doPrivileged; with no callback it is dropped.
    */
   private void script_alert(String message) {
      if (message == null) {
         message = "";
      }
      ScripterCallback c = storm.getScripterCallback();
      if (c != null) {
         SecurityKit.doPrivileged(CallbackAdapter.box_scriptAlert(c, theView, message));
      }
   }
   
   private void script_blur() {
   }
   
   private void script_captureEvents(Object itsEvent) {
   }
   
   private void script_clearInterval(int timer_id) {
      clearTimerEvents(timer_id);
   }
   
   /**
    * Does nothing when called with no arguments, or when toPossibleInt gives a negative value.
    * Otherwise it removes the timer entry, which stops the timer at its next firing.
    */
   private void script_clearTimeout(Object[] args, DynEnv env) {
      if (args.length == 0) {
         return;
      }
      do {
         long id = env.toPossibleInt(args[0]);
         if (id >= 0) {
            int timer_id = (int) id;
            clearTimerEvents(timer_id);
            return;
         }
      } while (false);
   }
   
   private void clearTimerEvents(int timer_id) {
      timerMap.remove(timer_id);
   }
   
   /**
    * Only a top-level viewport may close. The host callback decides, and is told whether a script
    * opened the window. With no callback, only a script-opened window may close. The close itself
    * runs on the event thread, and a caller on any other thread waits until it is done.
    */
   private void script_close(Object[] ignoredArgs, DynEnv env) {
      boolean canClose = theView.getParent() == null;
      if (canClose) {
         boolean openedByScript = theOpener != null;
         ScripterCallback c = storm.getScripterCallback();
         if (c != null) {
            Object ret = SecurityKit.doPrivileged(
                 CallbackAdapter.box_allowScriptClose(c, theView, openedByScript));
            canClose = ret == Boolean.TRUE;
         } else {
            canClose = openedByScript;
         }
      }
      if (Debug.trace) Debug.trace("allowed=" + canClose + " view=" + theView);
      if (canClose) {
         if (!storm.isEventThread()) {
            storm.runOnEventThreadAndWait(new WindowCloser(storm, theView.getId()), 0l);
         } else {
            storm.closeViewport(theView.getId());
         }
      }
   }
   
   /**
    * Holds only the storm and the view id, which is all it needs to close the viewport when the
    * event thread runs it.
    */
   private static final
   class WindowCloser implements Runnable {
      
      private StormBase _storm;
      private String _viewId;
      
      WindowCloser(StormBase storm, String viewId) {
         _storm = storm;
         _viewId = viewId;
      }
      
      public void run() {
         _storm.closeViewport(_viewId);
      }
   } //  End of the class WindowCloser
   
   /**
    * Returns false without a callback. Otherwise the result is true only when the callback's
    * answer is identical to Boolean.TRUE.
    */
   private boolean script_confirm(String message) {
      if (message == null) {
         message = "";
      }
      ScripterCallback c = storm.getScripterCallback();
      if (c != null) {
         return Boolean.TRUE == SecurityKit.doPrivileged(
              CallbackAdapter.box_scriptConfirm(c, theView, message));
      }
      return false;
   }
   
   /**
    * This method is used to acquire new XMLHttpRequest instances.
    */
   public XMLHttpRequestObj newXMLHttpRequest() {
      XMLHttpRequestObj _xmlHttpRequestObject = new XMLHttpRequestObj();
      _xmlHttpRequestObject.setWindowObject(this);
      // Registering the request lets unlinkAllSlots unlink it together with the page.
      xmlHttpRequestList.addElement(_xmlHttpRequestObject);
      return _xmlHttpRequestObject;
   }
   
   /**
    * Joins all arguments into one string and traces it only when Debug.trace is on. It touches no
    * window state.
    */
   static void script_debug(Object[] args, DynEnv env) {
      if (Debug.trace) {
         Debug.trace(env.fuseArgsToString(args));
      }
   }
   
   private void script_disableExternalCapture() {
   }
   
   private void script_enableExternalCapture() {
   }
   
   private Object script_execScript(Object[] args, DynEnv env) {
      String script = env.toStr(args, 0);
      return env.getScripter().eval(theView,
           script, "<source fed to window.execScript()>", 0);
   }
   
   private boolean script_find(Object[] args, DynEnv env) {
      return false;
   }
   
   /**
    * Asks the document pane for focus; does nothing when there is no pilot or pane.
    */
   private void script_focus() {
      Pilot pilot = theView.getPilot();
      if (pilot == null) {
         return;
      }
      DocPane docPane = pilot.getDocPane();
      if (docPane != null) {
         docPane.reqFocus();
      }
   }
   
   private void script_handleEvent(Object event) {
   }
   
   private void script_home() {
   }
   
   private void script_moveBy(int horizontal, int vertical) {
   }
   
   private void script_moveTo(int xcoord, int ycoord) {
   }
   
   /**
    * With three or more arguments the call is handled as window.open. Otherwise the first argument
    * is the MIME type and the second the mode, and a missing or null argument stays null.
    */
   private void script_openDocument(Object[] args, DynEnv env) {
      if (args.length >= 3) {
         // If three or more arguments are present, then script_open
         // method will be called instead.
         script_open(args, env);
      } else {
         String mimeType = null;
         String mode = null;
         if (args.length != 0) {
            Object arg_0 = args[0];
            if (arg_0 != null) {
               mimeType = env.toStr(arg_0);
            }
            if (args.length != 1) {
               Object arg_1 = args[1];
               if (arg_1 != null) {
                  mode = env.toStr(arg_1);
               }
            }
         }
         openDocument(mimeType, mode);
      }
   }
   
   private void openDocument(String mimeType, String mode) {
   }
   
   /**
    * Example: open("a.html", "w", "width=100", "height=50") gives uri "a.html", name "w" and
    * params "width=100,height=50", because every argument after the third is joined onto params
    * with commas. An empty URI becomes null, so no content is loaded, and a null name argument
    * stays null.
    */
   private Object script_open(Object[] args, DynEnv env) {
      String uri = null;
      String windowName = null;
      String params = null;
      int arg_count = args.length;
      if (arg_count >= 1) {
         uri = env.toStr(args, 0);
         if (uri != null && uri.length() == 0) {
            uri = null;
         }
         if (arg_count >= 2) {
            if (args[1] != null) {
               windowName = env.toStr(args, 1);
            }
            if (arg_count >= 3) {
               params = env.toStr(args, 2);
               if (arg_count >= 4) {
                  StringBuffer sb = new StringBuffer();
                  sb.append(params);
                  for (int i = 3; i != arg_count; ++i) {
                     sb.append(',');
                     sb.append(env.toStr(args[i]));
                  }
                  params = sb.toString();
               }
            }
         }
      }
      return open(uri, windowName, params);
   }
   
   /**
    * Replaces a script-visible name with the id of a viewport of that name in this window's tree,
    * so that open finds it through findViewportByName. A name with no match is returned unchanged.
    */
   private String convert_window_name_for_open(String windowName) {
      if (windowName != null) {
         Viewport v = theView.findViewportInTreeByName(windowName);
         if (v != null) {
            windowName = v.getId();
         }
      }
      return windowName;
   }
   
   /**
    * If the name finds an existing viewport, it is reused as is, with no features or opener
    * applied. Otherwise a new viewport gets the parsed features and this window as opener, and
    * open returns null if configureViewport refuses it. A new viewport starts as empty HTML, and
    * content loads only for a non-null uri, so open() with no URL gives a blank window.
    */
   private Object open(String location, String windowName, String params_string) {
      String uri = resolveScriptUrl(location);
      windowName = convert_window_name_for_open(windowName);
      Viewport v = null;
      if (windowName != null) {
         v = storm.findViewportByName(windowName);
      }
      if (Debug.trace) {
         Debug.trace("windowName=" + windowName + " uri=" + uri);
      }
      if (v == null) {
         ViewportGuiParams guiParams = null;
         if (params_string != null) {
            guiParams = new ViewportGuiParams();
            convertWindowParamsIntoProperties(guiParams, params_string);
         }
         if (ignore_window_decoration) {
            guiParams = null;
         }
         v = new Viewport(storm, windowName);
         if (guiParams != null) {
            // The parsed scrollbars feature is mirrored into the viewport's "scrolling" property
            // as "yes" or "no".
            if (guiParams.scrollbars) {
               v.setProperty("scrolling", "yes");
            } else {
               v.setProperty("scrolling", "no");
            }
            v.setGuiParams(guiParams);
         }
         v.setProperty(WINDOW_OPENER_PROPERTY, this);
         v.setLocationUrl(uri);
         if (!storm.configureViewport(v)) {
            return null;
         }
         storm.clearContent("text/html", v.getId());
      }
      if (uri != null) {
         // MimeType=null 
         ContentLoader cl = storm.getContentLoaderFactory().createContentLoader(uri, null);
         storm.renderContent(cl, v.getId());
      }
      return getWindow(v);
   }
   
   /**
    * The first argument is the URL, the second is handed to the dialog as dialogArguments, and the
    * third holds the feature string. A modal call returns childDialogReturnValue as it stands once
    * renderContent or clearContent returns; the dialog's unlinkAllSlots is what stores its
    * returnValue there. A modeless call returns the new window.
    */
   private Object script_showDialog(Object[] args, boolean isModal, DynEnv env) {
      String uri = null;
      String params_string = null;
      Object dialogArgs = null;
      if (args.length > 0) {
         uri = env.toStr(args, 0);
      }
      if (args.length > 1 && args[1] != null) {
         dialogArgs = args[1];
      }
      if (args.length > 2 && args[2] != null) {
         params_string = env.toStr(args, 2);
      }
      if (uri != null) {
         uri = resolveScriptUrl(uri);
      }
      // Feature parsing comes first, then modal is forced on for showModalDialog, so a feature
      // string cannot turn modality off.
      ViewportGuiParams guiParams = new ViewportGuiParams();
      if (params_string != null) {
         convertDialogFeaturesIntoProperties(guiParams, params_string);
      }
      if (isModal) {
         guiParams.modal = true;
      }
      if (ignore_window_decoration) {
         guiParams = null;
      }
      Viewport v = new Viewport(storm);
      if (guiParams != null) {
         v.setGuiParams(guiParams);
      }
      v.setProperty(WINDOW_OPENER_PROPERTY, this);
      v.setProperty(DIALOG_ARGS_PROPERTY, dialogArgs);
      if (!storm.configureViewport(v)) {
         return null;
      }
      if (uri != null) {
         storm.renderContent(uri, null, v.getId());
      } else {
         storm.clearContent("text/html", v.getId());
      }
      Object result;
      if (isModal) {
         // return dialog return value
         result = childDialogReturnValue;
      } else {
         // return window
         result = getWindow(v);
      }
      return result;
   }
   
   /**
    * Features are name:value pairs separated by ';'. A non-empty string first sets dialog
    * defaults: centered, scrollable, status shown, no location, toolbar or menubar, and dialog on.
    * Each pair then overrides one setting. Tokens without a colon, or with an empty name or value,
    * are skipped, and names keep their case. Example: "dialogWidth: 200px; center: no" sets
    * dialogWidth to "200px" and center to "no".
    */
   private void convertDialogFeaturesIntoProperties(ViewportGuiParams params, String data) {
      StringTokenizer st = new StringTokenizer(data, ";");
      if (st.hasMoreTokens()) {
         params.center = true;
         params.dialogHide = false;
         params.edge = 0;
         params.help = true;
         params.scroll = true;
         params.status = true;
         params.unadorned = false;
         params.location = false;
         params.toolbar = false;
         params.menubar = false;
         params.dialog = true;
      }
      while (st.hasMoreTokens()) {
         String t = st.nextToken();
         String name = null;
         String value = null;
         int i = t.indexOf(':');
         if (i > 0) {
            name = t.substring(0, i).trim();
            value = t.substring(i + 1).trim();
         }
         if (name != null && name.length() > 0 && value != null && value.length() > 0) {
            params.setValue(name, value);
         }
      }
   }
   
   /**
    * Features are comma-separated. A non-empty string first turns location, menubar, status and
    * toolbar off, so only the bars that are listed come back on. A bare name means "yes", and
    * names are lowercased. Example: "Toolbar,width=300" sets toolbar to "yes" and width to "300".
    */
   private void convertWindowParamsIntoProperties(ViewportGuiParams params, String data) {
      StringTokenizer st = new StringTokenizer(data, ",");
      if (st.hasMoreTokens()) {
         params.location = false;
         params.menubar = false;
         params.status = false;
         params.toolbar = false;
      }
      while (st.hasMoreTokens()) {
         String t = st.nextToken();
         String name = null;
         String value = null;
         int i = t.indexOf('=');
         if (i > 0) {
            name = t.substring(0, i).trim();
            value = t.substring(i + 1).trim();
         } else {
            name = t.trim();
            value = "yes";
         }
         if (name != null && name.length() > 0 && value != null && value.length() > 0) {
            params.setValue(name.toLowerCase(), value);
         }
      }
   }
   
   private Object script_getDialogArguments() {
      return dialogArgs;
   }
   
   /*
    * Get/set value for dialog return value.
    */
   private Object script_getReturnValue() {
      return dialogReturnValue;
   }
   
   private void script_setReturnValue(Object rv) {
      dialogReturnValue = rv;
   }
   
   private void script_print() {
      ScripterCallback c = storm.getScripterCallback();
      if (c != null) {
         SecurityKit.doPrivileged(
              CallbackAdapter.box_scriptPrint(c, theView));
      }
   }
   
   private String script_prompt(String message, String defaultValue) {
      if (message == null) {
         message = "";
      }
      ScripterCallback c = storm.getScripterCallback();
      if (c != null) {
         return (String) SecurityKit.doPrivileged(
              CallbackAdapter.box_scriptPrompt(c, theView, message, defaultValue));
      }
      return defaultValue;
   }
   
   private void script_releaseEvents(Object event) {
   }
   
   private void script_resizeBy(int horizontal, int vertical) {
   }
   
   private void script_resizeTo(int outerWidth, int outerHeight) {
   }
   
   private void script_routeEvent(Object event) {
   }
   
   /**
    * Adds the deltas to the current offsets. Example: at scroll (10, 40), scrollBy(5, -20)
    * requests (15, 20). Any bounds come from setScrollPosition.
    */
   private void script_scrollBy(int dx, int dy) {
      DocPane pane = getDocPane();
      if (pane != null) {
         int x = pane.getScrollX() + dx;
         int y = pane.getScrollY() + dy;
         pane.setScrollPosition(x, y);
      }
   }
   
   private void script_scrollTo(int x, int y) {
      DocPane pane = getDocPane();
      if (pane != null) {
         pane.setScrollPosition(x, y);
      }
   }
   
   /**
    * setInterval and setTimeout differ only in the repeat flag passed to setTimer.
    */
   private int script_setInterval(Object[] args, DynEnv env) {
      return setTimer(args, env, true);
   }
   
   private int script_setTimeout(Object[] args, DynEnv env) {
      return setTimer(args, env, false);
   }
   
   /**
    * The first argument is kept raw as the callback. The second is the delay, raised to
    * minimalTimeout, and everything from the third on becomes the callback's arguments. Example:
    * setTimeout(f, 0, "a") is scheduled after 5 ms with the default minimum, and passes ["a"]. The
    * id is returned to the script for clearTimeout or clearInterval.
    */
   private int setTimer(Object[] args, DynEnv env, boolean shouldRepeat) {
      Object function = env.getRawObject(args, 0);
      int msec = env.toInt(args, 1);
      if (msec < minimalTimeout) {
         msec = minimalTimeout;
      }
      int argCount = args.length - 2;
      if (argCount <= 0) {
         args = Defs.EMPTY_OBJECT_ARRAY;
      } else {
         Object[] tmp = new Object[argCount];
         System.arraycopy(args, 2, tmp, 0, argCount);
         args = tmp;
      }
      ScriptTimer t = new ScriptTimer(this);
      t.timer_id = nextTimerID++;
      // The timer is stored under its id before it is scheduled, so the identity check in run
      // finds it.
      timerMap.put(t.timer_id, t);
      // nextTimerID++ at Integer.MAX_VALUE wraps to a negative number. Resetting it keeps ids
      // non-negative, which script_clearTimeout needs in order to accept them.
      if (nextTimerID < 0) {
         nextTimerID = 0;
      }
      t.shouldRepeat = shouldRepeat;
      t.function = function;
      t.delay = msec;
      t.args = args;
      t.env = env;
      storm.runOnEventThreadLater(t, msec);
      return t.timer_id;
   }
   
   private static int getMinimalTimeout() {
      return Defs.sysPropertyInt("ice.scripters.minTimeout", 5);
   }
   
   private void script_stop() {
      storm.stopLoading(theView.getId());
   }
   
   public String toString() {
      return "[Window " + getName() + "]";
   }
   
   /**
    * Lookup order: the pilot comes first, and any result other than NOT_FOUND wins, so a pilot can
    * add or shadow window properties. Next, a method name gives a wrapped method and a field name
    * gives its value. Anything toDynamicId does not know goes to the superclass.
    */
   public Object getDynamicValue(String name, DynEnv env) {
      Pilot pilot = getPilot();
      if (pilot != null) {
         Object ret = pilot.getDynamicValueOnWindow(this, name, env);
         if (ret != NOT_FOUND) {
            return ret;
         }
      }
      int id = toDynamicId(name);
      if (id < 0) {
         return env.wrapMethod(this, name);
      }
      if (id > 0) {
         return getDynamicValue(id, env);
      }
      return super.getDynamicValue(name, env);
   }
   
   /**
    * A nonzero result from the pilot ends the lookup. Assigning to a method name returns 2 without
    * storing anything. Names that toDynamicId does not know go to the superclass.
    */
   public int setDynamicValue(String name, Object value, DynEnv env) {
      Pilot pilot = getPilot();
      if (pilot != null) {
         int ret = pilot.setDynamicValueOnWindow(this, name, value, env);
         if (ret != 0) {
            return ret;
         }
      }
      int id = toDynamicId(name);
      if (id < 0) {
         return 2;
      }
      if (id > 0) {
         return setDynamicValue(id, value, env);
      }
      return super.setDynamicValue(name, value, env);
   }
   
   /**
    * Only negative ids are dispatched here. A field name, or a name toDynamicId does not know, is
    * passed to the superclass.
    */
   public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
      Pilot pilot = getPilot();
      if (pilot != null) {
         Object ret = pilot.execDynamicMethodOnWindow(this, name, args, env);
         if (ret != NOT_FOUND) {
            return ret;
         }
      }
      int id = toDynamicId(name);
      if (id < 0) {
         return execDynamicMethod(id, args, env);
      }
      return super.execDynamicMethod(name, args, env);
   }
   
   /**
    * Field ids are positive so that their sign separates them from method ids, and 0 stays free to
    * mean "unknown". Both int-keyed getDynamicValue and setDynamicValue switch on them.
    */
   private static final int
        Field_closed = 1
   , Field_defaultStatus = 2
   , Field_dialogArguments = 3
   , Field_document = 4
   , Field_frames = 5
   , Field_history = 6
   , Field_id = 7
   , Field_innerHeight = 8
   , Field_innerWidth = 9
   , Field_length = 10
   , Field_location = 11
   , Field_locationbar = 12
   , Field_menubar = 13
   , Field_name = 14
   , Field_navigator = 15
   , Field_opener = 16
   , Field_outerHeight = 17
   , Field_outerWidth = 18
   , Field_pageXOffset = 19
   , Field_pageYOffset = 20
   , Field_parent = 21
   , Field_personalbar = 22
   , Field_pilot = 23
   , Field_returnValue = 24
   , Field_scrollbars = 25
   , Field_self = 26
   , Field_screen = 27
   , Field_status = 28
   , Field_statusbar = 29
   , Field_toolbar = 30
   , Field_top = 31
   , Field_window = 32
   ;
   
   /**
    * Method ids are negative. Their order has no meaning beyond keeping each id unique.
    */
   private static final int
        Method_alert = -1
   , Method_back = -2
   , Method_blur = -3
   , Method_captureEvents = -4
   , Method_clearInterval = -5
   , Method_clearTimeout = -6
   , Method_close = -7
   , Method_confirm = -8
   , Method_debug = -9
   , Method_disableExternalCapture = -10
   , Method_enableExternalCapture = -11
   , Method_execScript = -12
   , Method_find = -13
   , Method_focus = -14
   , Method_forward = -15
   , Method_handleEvent = -16
   , Method_home = -17
   , Method_moveBy = -18
   , Method_moveTo = -19
   , Method_navigate = -20
   , Method_open = -21
   , Method_openDocument = -22
   , Method_print = -23
   , Method_prompt = -24
   , Method_releaseEvents = -25
   , Method_resizeBy = -26
   , Method_resizeTo = -27
   , Method_routeEvent = -28
   , Method_scrollBy = -29
   , Method_scrollTo = -30
   , Method_setInterval = -31
   , Method_setTimeout = -32
   , Method_showModalDialog = -33
   , Method_showModelessDialog = -34
   , Method_stop = -35
   ;
   
   /**
    * These aliases share an id, so clientInformation reads the navigator and scroll behaves
    * exactly like scrollTo.
    */
   private static final int Field_clientInformation = Field_navigator;
   private static final int Method_scroll = Method_scrollTo;
   
   // Maps a name to its id: positive for fields, negative for methods,
   // 0 when the name is not known.
   private static int toDynamicId(String s) {
      
      int id = 0;
      String X = null;
      int c;
      
      // The length, then one distinguishing character, narrow the name to at most one candidate,
      // which a full compare confirms at the end. Example: "close" has length 5 and 'o' at index
      // 2, so the candidate is "close". "clone" reaches the same candidate, fails the final
      // compare and maps to 0.
      switch (s.length()) {
         case 2: {
            X = "id";
            id = Field_id;
            break;
         }
         case 3: {
            X = "top";
            id = Field_top;
            break;
         }
         case 4: {
            switch (s.charAt(1)) {
               case 'i': {
                  X = "find";
                  id = Method_find;
                  break;
               }
               case 'l': {
                  X = "blur";
                  id = Method_blur;
                  break;
               }
               case 'o': {
                  X = "home";
                  id = Method_home;
                  break;
               }
               case 'a': {
                  c = s.charAt(0);
                  if (c == 'b') {
                     /* back */
                     X = "back";
                     id = Method_back;
                     break;
                  }
                  if (c == 'n') {
                     /* name */
                     X = "name";
                     id = Field_name;
                  }
                  break;
               }
               case 'e': {
                  /* self */
                  X = "self";
                  id = Field_self;
                  break;
               }
               case 'p': {
                  /* open */
                  X = "open";
                  id = Method_open;
                  break;
               }
               case 't': {
                  /* stop */
                  X = "stop";
                  id = Method_stop;
                  break;
               }
            }
            break;
         }
         case 5: {
            switch (s.charAt(2)) {
               case 'c': {
                  X = "focus";
                  id = Method_focus;
                  break;
               }
               case 'o': {
                  X = "close";
                  id = Method_close;
                  break;
               }
               case 'b': {
                  /* debug */
                  X = "debug";
                  id = Method_debug;
                  break;
               }
               case 'i': {
                  /* print */
                  X = "print";
                  id = Method_print;
                  break;
               }
               case 'e': {
                  /* alert */
                  X = "alert";
                  id = Method_alert;
                  break;
               }
               case 'l': {
                  /* pilot */
                  X = "pilot";
                  id = Field_pilot;
                  break;
               }
            }
            break;
         }
         case 6: {
            switch (s.charAt(5)) {
               case 'l': {
                  /* scroll */
                  X = "scroll";
                  id = Method_scroll;
                  break;
               }
               case 'h': {
                  /* length */
                  X = "length";
                  id = Field_length;
                  break;
               }
               case 't': {
                  c = s.charAt(1);
                  if (c == 'a') {
                     /* parent */
                     X = "parent";
                     id = Field_parent;
                     break;
                  }
                  if (c == 'r') {
                     /* prompt */
                     X = "prompt";
                     id = Method_prompt;
                  }
                  break;
               }
               case 's': {
                  c = s.charAt(0);
                  if (c == 'f') {
                     /* frames */
                     X = "frames";
                     id = Field_frames;
                     break;
                  }
                  if (c == 's') {
                     /* status */
                     X = "status";
                     id = Field_status;
                  }
                  break;
               }
               case 'd': {
                  X = "closed";
                  id = Field_closed;
                  break;
               }
               case 'n': {
                  X = "screen";
                  id = Field_screen;
                  break;
               }
               case 'y': {
                  X = "moveBy";
                  id = Method_moveBy;
                  break;
               }
               case 'o': {
                  X = "moveTo";
                  id = Method_moveTo;
                  break;
               }
               case 'r': {
                  X = "opener";
                  id = Field_opener;
                  break;
               }
               case 'w': {
                  X = "window";
                  id = Field_window;
                  break;
               }
            }
            break;
         }
         case 7: {
            switch (s.charAt(0)) {
               case 'm': {
                  X = "menubar";
                  id = Field_menubar;
                  break;
               }
               case 't': {
                  X = "toolbar";
                  id = Field_toolbar;
                  break;
               }
               case 'h': {
                  X = "history";
                  id = Field_history;
                  break;
               }
               case 'c': {
                  X = "confirm";
                  id = Method_confirm;
                  break;
               }
               case 'f': {
                  X = "forward";
                  id = Method_forward;
                  break;
               }
            }
            break;
         }
         case 8: {
            switch (s.charAt(0)) {
               case 'd': {
                  X = "document";
                  id = Field_document;
                  break;
               }
               case 'l': {
                  X = "location";
                  id = Field_location;
                  break;
               }
               case 'n': {
                  X = "navigate";
                  id = Method_navigate;
                  break;
               }
               case 'r': {
                  c = s.charAt(7);
                  if (c == 'o') {
                     X = "resizeTo";
                     id = Method_resizeTo;
                     break;
                  }
                  if (c == 'y') {
                     X = "resizeBy";
                     id = Method_resizeBy;
                  }
                  break;
               }
               case 's': {
                  c = s.charAt(7);
                  if (c == 'o') {
                     X = "scrollTo";
                     id = Method_scrollTo;
                     break;
                  }
                  if (c == 'y') {
                     X = "scrollBy";
                     id = Method_scrollBy;
                  }
                  break;
               }
            }
            break;
         }
         case 9: {
            c = s.charAt(0);
            if (c == 'n') {
               X = "navigator";
               id = Field_navigator;
               break;
            }
            if (c == 's') {
               X = "statusbar";
               id = Field_statusbar;
            }
            break;
         }
         case 10: {
            switch (s.charAt(1)) {
               case 'u': {
                  X = "outerWidth";
                  id = Field_outerWidth;
                  break;
               }
               case 'n': {
                  X = "innerWidth";
                  id = Field_innerWidth;
                  break;
               }
               case 'c': {
                  /* scrollbars */
                  X = "scrollbars";
                  id = Field_scrollbars;
                  break;
               }
               case 'o': {
                  /* routeEvent */
                  X = "routeEvent";
                  id = Method_routeEvent;
                  break;
               }
               case 'x': {
                  /* execScript */
                  X = "execScript";
                  id = Method_execScript;
                  break;
               }
               case 'e': {
                  /* setTimeout */
                  X = "setTimeout";
                  id = Method_setTimeout;
                  break;
               }
            }
            break;
         }
         case 11: {
            switch (s.charAt(0)) {
               case 'i': {
                  X = "innerHeight";
                  id = Field_innerHeight;
                  break;
               }
               case 'p': {
                  c = s.charAt(4);
                  if (c == 'X') {
                     X = "pageXOffset";
                     id = Field_pageXOffset;
                     break;
                  }
                  if (c == 'Y') {
                     X = "pageYOffset";
                     id = Field_pageYOffset;
                     break;
                  }
                  if (c == 'o') {
                     X = "personalbar";
                     id = Field_personalbar;
                  }
                  break;
               }
               case 'r': {
                  /* returnValue */
                  X = "returnValue";
                  id = Field_returnValue;
                  break;
               }
               case 'l': {
                  X = "locationbar";
                  id = Field_locationbar;
                  break;
               }
               case 'o': {
                  X = "outerHeight";
                  id = Field_outerHeight;
                  break;
               }
               case 'h': {
                  /* handleEvent */
                  X = "handleEvent";
                  id = Method_handleEvent;
                  break;
               }
               case 's': {
                  /* setInterval */
                  X = "setInterval";
                  id = Method_setInterval;
                  break;
               }
            }
            break;
         }
         case 12: {
            c = s.charAt(0);
            if (c == 'o') {
               /* openDocument */
               X = "openDocument";
               id = Method_openDocument;
               break;
            }
            if (c == 'c') {
               /* clearTimeout */
               X = "clearTimeout";
               id = Method_clearTimeout;
            }
            break;
         }
         case 13: {
            switch (s.charAt(5)) {
               case 'l': {
                  /* defaultStatus */
                  X = "defaultStatus";
                  id = Field_defaultStatus;
                  break;
               }
               case 'r': {
                  /* captureEvents */
                  X = "captureEvents";
                  id = Method_captureEvents;
                  break;
               }
               case 'I': {
                  /* clearInterval */
                  X = "clearInterval";
                  id = Method_clearInterval;
                  break;
               }
               case 's': {
                  /* releaseEvents */
                  X = "releaseEvents";
                  id = Method_releaseEvents;
                  break;
               }
            }
            break;
         }
         case 15: {
            c = s.charAt(0);
            if (c == 's') {
               /* showModalDialog */
               X = "showModalDialog";
               id = Method_showModalDialog;
               break;
            }
            if (c == 'd') {
               X = "dialogArguments";
               id = Field_dialogArguments;
            }
            break;
         }
         case 17: {
            X = "clientInformation";
            id = Field_clientInformation;
            break;
         }
         case 18: {
            /* showModelessDialog */
            X = "showModelessDialog";
            id = Method_showModelessDialog;
            break;
         }
         case 21: {
            /* enableExternalCapture */
            X = "enableExternalCapture";
            id = Method_enableExternalCapture;
            break;
         }
         case 22: {
            /* disableExternalCapture */
            X = "disableExternalCapture";
            id = Method_disableExternalCapture;
            break;
         }
      }
      
      // No candidate leaves id at 0. X != s is a quick identity test that skips equals when the
      // caller passed the same string instance.
      if (X != null && X != s && !X.equals(s)) {
         id = 0;
      }
      return id;
   }
   
   /**
    * Unbacked bars are answered through env.onNotImplemented, and locationbar returns null. Any id
    * not listed also returns null.
    */
   private Object getDynamicValue(int key_id, DynEnv env) {
      
      switch (key_id) {
         case Field_closed: {
            return env.wrapBoolean(
                 script_getClosed());
         }
         case Field_defaultStatus: {
            return _defaultStatus;
         }
         case Field_dialogArguments: {
            return script_getDialogArguments();
         }
         case Field_document: {
            return getDocument();
         }
         case Field_frames: {
            return getFrames();
         }
         case Field_history: {
            return theHistory;
         }
         case Field_id: {
            return theView.getId();
         }
         case Field_innerHeight:
         case Field_outerHeight: // outer hack 
         {
            return env.wrapInt(
                 getInnerHeight());
         }
         case Field_innerWidth:
         case Field_outerWidth: // same outer hack 
         {
            return env.wrapInt(
                 getInnerWidth());
         }
         // length is the number of frames, taken from the frames list.
         case Field_length: {
            return env.wrapInt(
                 getFrames().getLength());
         }
         case Field_location: {
            return getLocation();
         }
         case Field_locationbar: {
            return null;
         }
         case Field_menubar: {
            return env.onNotImplemented();
         }
         case Field_name: {
            return getName();
         }
         case Field_navigator: // also clientInformation
         {
            return getNavigator();
         }
         case Field_opener: {
            return theOpener;
         }
         case Field_pageXOffset: {
            return env.wrapInt(
                 getPageXOffset());
         }
         case Field_pageYOffset: {
            return env.wrapInt(
                 getPageYOffset());
         }
         case Field_parent: {
            return script_getParent();
         }
         case Field_personalbar: {
            return env.onNotImplemented();
         }
         case Field_returnValue: {
            return script_getReturnValue();
         }
         case Field_screen: {
            return getScreen();
         }
         case Field_scrollbars: {
            return env.onNotImplemented();
         }
         case Field_self:
         case Field_window:
         {
            return this;
         }
         case Field_status: {
            return _currentStatus;
         }
         case Field_statusbar: {
            return env.onNotImplemented();
         }
         case Field_toolbar: {
            return env.onNotImplemented();
         }
         case Field_top: {
            return getTop();
         }
         default: {
            return null;
         }
      }
   }
   
   /**
    * Returns 1 for assignments that are handled or deliberately ignored, such as document, parent,
    * top, window and self. Returns 2 for every other id, including read-only fields such as closed
    * or history.
    */
   private int setDynamicValue(int key_id, Object value, DynEnv env) {
      
      switch (key_id) {
         case Field_defaultStatus: {
            _defaultStatus = env.toStr(value);
            return 1;
         }
         case Field_document: {
            return 1;
         }
         case Field_name: {
            theView.setName(env.toStr(value));
            return 1;
         }
         case Field_status: {
            script_setStatus(env.toStr(value));
            return 1;
         }
         // Assigning location goes through setLocation, so a location claimed as script code is
         // run instead of loaded.
         case Field_location: {
            setLocation(env.toStr(value));
            return 1;
         }
         case Field_parent: // assignments are ignored
         case Field_top:
         case Field_window: {
            return 1;
         }
         case Field_returnValue: {
            script_setReturnValue(value);
            return 1;
         }
         case Field_self: {
            return 1;
         }
         default: {
            return 2;
         }
      }
   }
   
   /**
    * Methods without a useful result fall through to wrapVoid, while methods that produce a value
    * return it directly. back and forward are passed by name to the history object.
    */
   private Object execDynamicMethod(int key_id, Object[] args, DynEnv env) {
      
      switch (key_id) {
         case Method_alert: {
            script_alert(env.toStr(args, 0));
            break;
         }
         case Method_back: {
            return theHistory.execDynamicMethod("back", args, env);
         }
         case Method_blur: {
            script_blur();
            break;
         }
         case Method_captureEvents: {
            script_captureEvents(env.toNative(args, 0));
            break;
         }
         // Unlike clearTimeout, the id is converted with toInt and removed with no check for a
         // negative value.
         case Method_clearInterval: {
            script_clearInterval(
                 env.toInt(args, 0));
            break;
         }
         case Method_clearTimeout: {
            script_clearTimeout(args, env);
            break;
         }
         case Method_close: {
            script_close(args, env);
            break;
         }
         case Method_confirm: {
            return env.wrapBoolean(
                 script_confirm(
                 env.toStr(args, 0)));
         }
         case Method_debug: {
            script_debug(args, env);
            break;
         }
         case Method_disableExternalCapture: {
            script_disableExternalCapture();
            break;
         }
         case Method_enableExternalCapture: {
            script_enableExternalCapture();
            break;
         }
         case Method_execScript: {
            return script_execScript(args, env);
         }
         case Method_find: {
            return env.wrapBoolean(
                 script_find(args, env));
         }
         case Method_focus: {
            script_focus();
            break;
         }
         case Method_forward: {
            return theHistory.execDynamicMethod("forward", args, env);
         }
         case Method_handleEvent: {
            script_handleEvent(env.toNative(args, 0));
            break;
         }
         case Method_home: {
            script_home();
            break;
         }
         case Method_moveBy: {
            int horizontal = env.toInt(args, 0);
            int vertical = env.toInt(args, 1);
            script_moveBy(horizontal, vertical);
            break;
         }
         case Method_moveTo: {
            int xcoord = env.toInt(args, 0);
            int ycoord = env.toInt(args, 1);
            script_moveTo(xcoord, ycoord);
            break;
         }
         // navigate behaves exactly like assigning to location.
         case Method_navigate: {
            setLocation(env.toStr(args, 0));
            break;
         }
         case Method_open: {
            return script_open(args, env);
         }
         case Method_openDocument: {
            script_openDocument(args, env);
            break;
         }
         case Method_print: {
            script_print();
            break;
         }
         case Method_prompt: {
            return script_prompt(
                 env.toStr(args, 0),
                 env.toStr(args, 1));
         }
         case Method_releaseEvents: {
            script_releaseEvents(env.toNative(args, 0));
            break;
         }
         case Method_resizeBy: {
            int horizontal = env.toInt(args, 0);
            int vertical = env.toInt(args, 1);
            script_resizeBy(horizontal, vertical);
            break;
         }
         case Method_resizeTo: {
            int outerWidth = env.toInt(args, 0);
            int outerHeight = env.toInt(args, 1);
            script_resizeTo(outerWidth, outerHeight);
            break;
         }
         case Method_routeEvent: {
            script_routeEvent(env.toNative(args, 0));
            break;
         }
         case Method_scrollBy: {
            int dx = env.toInt(args, 0);
            int dy = env.toInt(args, 1);
            script_scrollBy(dx, dy);
            break;
         }
         case Method_scrollTo: {
            int x = env.toInt(args, 0);
            int y = env.toInt(args, 1);
            script_scrollTo(x, y);
            break;
         }
         case Method_setInterval: {
            return env.wrapInt(script_setInterval(args, env));
         }
         case Method_setTimeout: {
            return env.wrapInt(script_setTimeout(args, env));
         }
         // Both dialog methods share script_showDialog; only the modal flag differs.
         case Method_showModalDialog: {
            return script_showDialog(args, true, env);
         }
         case Method_showModelessDialog: {
            return script_showDialog(args, false, env);
         }
         case Method_stop: {
            script_stop();
            break;
         }
         default: {
            break;
         }
      }
      return env.wrapVoid();
   }
   
} //  End of the class WindowObj
