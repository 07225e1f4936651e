package ice.scripters.js;

import ice.debug.Debug;
import ice.mozilla.javascript.Context;
import ice.mozilla.javascript.EcmaError;
import ice.mozilla.javascript.ErrorReporter;
import ice.mozilla.javascript.EvaluatorException;
import ice.mozilla.javascript.Function;
import ice.mozilla.javascript.JavaScriptException;
import ice.mozilla.javascript.NativeJavaObject;
import ice.mozilla.javascript.NativeObject;
import ice.mozilla.javascript.ScriptRuntime;
import ice.mozilla.javascript.Scriptable;
import ice.mozilla.javascript.ScriptableObject;
import ice.mozilla.javascript.Undefined;
import ice.scripters.WindowObj;
import ice.storm.DynamicObject;
import ice.storm.Scripter;
import ice.storm.ScripterCallback;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/*
 * This class bridges IceBrowser, Java and ECMAScript.
 *
 * It is also a security-sensitive area of execution, i.e. on the bridge
 * between trusted and untrusted code.
 */

public class TheScripter
	extends Scripter
	implements ErrorReporter
{

	// the security domain argument passed to evaluateString() and
	// compileFunction()
	private final String secureObj = "SOMETHING";

	// the script host
	StormBase storm;

	// true if scripting is suspended
	boolean suspended;

	// top level scope shared by all scripts
	private NativeObject top;

	// Function.prototype, for constructing new function-objects
	Scriptable functionPrototype;

	// one script wrapper per window, kept for the scripter's lifetime
	private final Map windowWraps = new HashMap();

	// handling objects for JS <-> IceBrowser conversion
	final EcmaEnv env = new EcmaEnv(this);
	final DynamicWrapFactory wrapFactory = new DynamicWrapFactory(this);

	/**
	 * Extends Error rather than RuntimeException, so runChecked's RuntimeException handler does
	 * not take it; its own handler turns it into a null result.
	 */
	static class Interruptor
		extends java.lang.Error
	{
	}

	// public interface

	/**
	 * Returns the name of the scripting language.
	 */
	public String scripterName()
	{
		return "ECMAScript";
	}

	protected Viewport contextViewport()
	{
		return super.contextViewport();
	}

	Object queryField(Scriptable wrapper, DynamicObject dynamic, String name)
	{
		Object result = dynamic.getDynamicValue(name, env);
		result = wrapDynamicResult(wrapper, result);
		return result;
	}

	Object querySlot(Scriptable wrapper, DynamicObject dynamic, String name)
	{
		Object result = dynamic.getSlot(name, env);
		result = wrapDynamicResult(wrapper, result);
		return result;
	}

	Object querySlot(Scriptable wrapper, DynamicObject dynamic, int index)
	{
		Object result = dynamic.getSlot(index, env);
		result = wrapDynamicResult(wrapper, result);
		return result;
	}

	DynamicMethodWrap wrapDynamicMethod(DynamicObject dynamic, String methodName)
	{
		return new DynamicMethodWrap(dynamic, methodName, this);
	}

	Object wrapDynamicResult(Scriptable scope, Object obj)
	{
		Object result;
		if (obj == null) {
			// Java null stays null
			result = null;
		} else if (obj == Defs.NOT_FOUND) {
			// Map Java Defs.NOT_FOUND to minimal JS NOT_FOUND
			result = Scriptable.NOT_FOUND;
		} else {
			result = applyCustomWrap(obj);
			if (result == null) {
				result = wrapFactory.defaultWrap(scope, obj);
			}
		}
		return result;
	}

	Object applyCustomWrap(Object obj)
	{
		if (obj == null
			|| obj instanceof String
			|| obj instanceof Number
			|| obj instanceof Boolean
			|| obj instanceof Scriptable)
		{
			return obj;
		} else if (obj instanceof DynamicObject) {
			return wrapDynamicObject((DynamicObject)obj);
		} else if (obj instanceof URL) {
			return obj.toString();
		} else if (obj instanceof Character) {
			// A char is passed to script as its numeric code, e.g. 'A' becomes 65.
			return env.wrapInt(((Character)obj).charValue());
		}
		// Null here means "no custom wrapping"; the caller then falls back to the wrap factory.
		return null;
	}

	Scriptable findScopeObject(DynamicObject dynamic)
	{
		// Windows are the outermost scope, so they have no parent.
		if (dynamic instanceof WindowObj) {
			// top level windows parent is null
			return null;
		}
		Object scopeObj = dynamic.getDynamicScopeParent();
		if (scopeObj instanceof DynamicObject) {
			return wrapDynamicObject((DynamicObject)scopeObj);
		} else if (scopeObj instanceof Viewport) {
			return getViewportWrapper((Viewport)scopeObj);
		} else {
			// default lexical parent is the shared top level scope
			return top;
		}
	}

	Scriptable wrapDynamicObject(DynamicObject dynamic)
	{
		Scriptable wrap;
		if (dynamic instanceof WindowObj) {
			wrap = getWindowWrap((WindowObj)dynamic);
		} else {
			Object reflection_target = dynamic.javaReflectionTarget();
			if (reflection_target == null) {
				wrap = new JS_Dynamic(dynamic, this);
			} else if (reflection_target == Defs.NOT_FOUND){
				// A reflection target of NOT_FOUND makes the object appear as undefined to
				// scripts.
				wrap = Undefined.instance;
			} else {
				wrap = new DynamicWithReflection(top, reflection_target, dynamic, this);
			}
		}
		return wrap;
	}

	JavaScriptException wrapException(Scriptable scope, Throwable ex)
	{
		return new JavaScriptException(new NativeJavaObject(
			scope, ex, (Class)null));
	}

	JS_Window getWindowWrap(WindowObj window)
	{
		// One wrapper is kept per window, so window-level state and identity persist.
		synchronized (windowWraps) {
			JS_Window wrap = (JS_Window)windowWraps.get(window);
			if (wrap == null) {
				wrap = new JS_Window(window, this);
				windowWraps.put(window, wrap);
			}
			return wrap;
		}
	}

	public Scriptable getViewportWrapper(Viewport view)
	{
		return getWindowWrap(WindowObj.getWindow(view));
	}

	Object wrapEventHandler(DynamicObject target, Object handler)
	{
		Object result;
		if (handler instanceof Function) {
			result = handler;
		} else {
		// Command included or multi-function. Need compilation
			Viewport view = contextViewport();
			Scriptable targetWrap = wrapDynamicObject(target);
			CustomContext cx = enterContext();
			Function f;
			try {
				f = compileEventHandler(view, cx, targetWrap, handler);
			} finally {
				Context.exit();
			}
			// If compilation fails, the raw handler is kept and compiled again when it is run.
			result = (f != null ? f : handler);
		}
		return result;
	}

	// The Scripter interface
	public void init(StormBase base)
	{
		storm = base;

		CustomContext cx = enterContext();
		try {
			/*
			 * Initialize an ECMA run-time with a "top level scope" holding
			 * the standard ECMA objects (Object, Function, etc.).
			 */
			top = new NativeObject();
			cx.initStandardObjects(top);

			// Kept so that new function objects can be given the standard Function prototype.
			functionPrototype = ScriptableObject.getClassPrototype(top, "Function");

			// hack to give document.images[n].complete property the right value.
			String cmd = "function Image() {this.src=\"\"; this.width=0; this.height=0; this.complete=true;}";
			// Defined in the shared top scope, so every window sees this Image constructor.
			cx.evaluateString(top, cmd, null, 0, secureObj);
			
		} catch (Exception ex ) {
			// A failure here is only logged, so later scripts run with whatever was set up before
			// the failure.
			if (Debug.ex) Debug.ex(ex);
		} finally {
			Context.exit();
		}

	}


	/*
	 * dispose this interpreter by suspending all further script execution.
	 */
	public void dispose()
	{
		// xxx: neither subtlety or any effort to reclaim memory
		suspended = true;
		synchronized (windowWraps) {
			windowWraps.clear();
		}
	}

	public void addViewport(Viewport v)
	{
	}

    
    /**
     * The replacement is a block comment followed by eval, with exactly the same length as
     * evilString, so character offsets and line/column numbers in later error reports stay the
     * same. niceString must never be shorter than evilString, or charAt in the loop would throw.
     */
    private static String evilString = "window.eval";
    private static String niceString = "/" + "*FCK*" + "/eval";
    
	// overwrites the first "window.eval" with a plain "eval" of the same length
	private final String cleanScript(String theScript)
	{ 
	    // Only the first occurrence is rewritten; any later "window.eval" in the same script is
	    // left as written.
	    int ind = theScript.indexOf(evilString);
	    if(ind == -1) return theScript;
	    
	    String retval = "";
	    StringBuffer buf = new StringBuffer(theScript);
	    for(int i = 0; i < evilString.length(); i++){
	        buf.setCharAt(i + ind, niceString.charAt(i));
	    }
	    retval = new String(buf);
	    return retval;
	}

	
	/**
	 * Runs piece of code so that all errors would be caught and skipped
	 * if thread is interrupted, exception would be lost and null returned
	 */
	private Object runChecked(Viewport view, BoxedCode code)
	{
		Object result;

		// Script code runs unprivileged. EcmaErrors come back as the result instead of being
		// thrown, and only the error report to the callback is done with privileges.
		try {
			result = SecurityKit.doUntrusted(code);
		} catch (EcmaError ee) {
			result = ee;
			
			ScripterCallback c = storm.getScripterCallback();
			if (c != null) {
				// Report the error with privileges
				final ScripterCallback c_final = c;
				SecurityKit.doPrivileged(new BoxedCode() {

					public Object run() {
						c_final.reportScriptError(view, false,
							ee.getMessage(), ee.getSourceName(),
							ee.getLineNumber(), ee.getLineSource(),
							ee.getColumnNumber());
						return null;
					}
				});
			}
		} catch (RuntimeException ex) {
			if (Debug.ex) Debug.ex(ex);
			result = ex;
		} catch (Interruptor ex) {
			if (Debug.trace) Debug.trace("Interrupted");
			result = null;
		}
		return result;

	}
	
	//
	// Evaluates a script in the window of the given viewport.
	//
	public Object eval(
		Viewport view, String script, String url, int line)
	{
		// Returns null without running anything while suspended.
		if (suspended) {
			return null;
		}

		// The execution frame is entered before the context and left after it, so the two are
		// released in reverse order even when evaluation throws.
		Object parentExecution = enterExecutionFrame(view);
	    try {
    		WindowObj wnd = WindowObj.getWindow(view);
    		CustomContext cx = enterContext();
    		try {
    		    script = cleanScript(script);   // fix window.eval
                Object result = callEvaluateString(
				    view, cx, getWindowWrap(wnd), script, url, line);
                return result;
    		} finally {
    			Context.exit();
    		}
	    } finally {
    	    exitExecutionFrame(parentExecution);
	    }
	}

	private Object callEvaluateString(
		Viewport view,
		final Context cx, final Scriptable scope,
		final String script, final String url, final int line)
	{
		Object result = runChecked(view, new BoxedCode() {
			public Object run()
			{
				try {
					return cx.evaluateString(scope, script, url, line, secureObj);
				} catch (JavaScriptException ex) {
					if (Debug.ex) Debug.ex(ex);
					return ex;
				}
			}
		});
		return result;
	}
	
	public boolean evalEventHandler(
		Viewport view,
		DynamicObject handlerThis,
		Object handler,
		DynamicObject event)
	{
		// While suspended, handlers are skipped and reported as not cancelling the event.
		if (suspended) {
			return true;
		}

		Object resultObj = null;
		WindowObj wnd = WindowObj.getWindow(view);
		Object parentExecution = enterExecutionFrame(wnd);
		try {
			CustomContext cx = enterContext();
			try {
				JS_Window wndWrap = getWindowWrap(wnd);
				Scriptable thisWrap;
				if (handlerThis == null) {
					thisWrap = wndWrap;
				} else {
					thisWrap = wrapDynamicObject(handlerThis);
				}
				Scriptable eventWrap = wrapDynamicObject(event);
				Object[] args = new Object[] {eventWrap };
				Function function;
				Scriptable scope;
				// An already compiled function keeps its own lexical scope. Handler source is
				// compiled and run with the target element's wrapper as scope.
				if (handler instanceof Function) {
					function = (Function)handler;
					scope = function.getParentScope();
				} else {
					scope = thisWrap;
					function = compileEventHandler(view, cx, thisWrap, handler);
				}
				if (function != null) {
					resultObj = callFunction(view, function, cx, scope,
						thisWrap, args);
				}
			} finally {
				Context.exit();
			}
		} finally {
			exitExecutionFrame(parentExecution);
		}
		// Only a Boolean result can cancel the event; any other result, including an error, counts
		// as true.
		boolean result = true;
		if (resultObj instanceof Boolean) {
			result = ((Boolean)resultObj).booleanValue();
		}
		return result;
	}

	private Function compileEventHandler(
		Viewport view, Context cx, Scriptable targetWrap, Object handlerScript)
	{
		Scriptable scope = targetWrap;
		// The handler text becomes the body of a one-argument function, so it can refer to
		// "event". For example, "return false" becomes "function(event) {\nreturn false;\n}".
		String script = "function(event) {\n"
			+ ScriptRuntime.toString(handlerScript)
			+ ";\n}";
		Object compiled = callCompileFunction(view, cx, scope, script,
			"inline function", 0);
		Function f;
		if (compiled instanceof Function) {
			f = (Function)compiled;
		} else {
			f = null;
		}
		return f;
	}

	private Object callCompileFunction(
		Viewport view,
		final Context cx, final Scriptable scope,
		final String script, final String url, final int line)
	{
		return runChecked(view, new BoxedCode() {
			public Object run()
			{
				return cx.compileFunction(scope, script, url, line, secureObj);
			}
		});
	}

	private Object callFunction(Viewport view,
		final Function f,
		final Context cx, final Scriptable scope,
		final Scriptable thisObj, final Object[] args)
	{
		Object result = runChecked(view, new BoxedCode() {
			public Object run()
			{
				try {
					return f.call(cx, scope, thisObj, args);
				} catch (JavaScriptException ex) {
					if (Debug.ex) Debug.ex(ex);
					return ex;
				}
			}
		});
		return result;
	}

	public Object evalFunction(Viewport view, Function f, Object[] args)
	{
		WindowObj wnd = WindowObj.getWindow(view);
		Object parentExecution = enterExecutionFrame(wnd);
		try {
			CustomContext cx = enterContext();
			try {
				Scriptable windowWrap = getWindowWrap(wnd);
				return callFunction(view, f, cx, f.getParentScope(),
					windowWrap, args);
			} finally {
				Context.exit();
			}
		} finally {
			exitExecutionFrame(parentExecution);
		}
	}

	public boolean evalCallback(
		Viewport view ,Object functionObj, Object[] args)
	{
		// Returns false only when suspended; failures inside the callback still return true.
		if (suspended) { return false; }

		if (functionObj instanceof Function) {
			evalFunction(view, (Function)functionObj, args);
		} else {
			String text = ScriptRuntime.toString(functionObj);

			// format the arguments into a call expression for the
			// timeout eval method

			if (args.length > 0) {
				// Rebuilds the call with the timer's arguments: text "foo(1)" with args [2, 3]
				// becomes "foo(2,3)". Text without '(' gets the argument list appended, so "foo"
				// becomes "foo(2,3)".
				int name_end = text.indexOf('(');
				if (name_end < 0) { name_end = text.length(); }
				StringBuffer sb = new StringBuffer();
				sb.append(text);
				sb.setLength(name_end);
				sb.append('(');
				for (int i = 0; i != args.length; ++i) {
					if (i != 0) {
						sb.append(',');
					}
					sb.append(env.toStr(args[i]));
				}
				sb.append(')');
				text = sb.toString();
			}
			eval(view ,text, "<timer>", 0);
		}
		return true;
	}


	/**
	 * Convert an object in the ECMAScript land into ECMAScript primitive
	 * types (strings that are not DOM String objects etc) or into java types
	 * otherwise (NativeJavaObject is unwrapped).
	 */
	public Object _unwrap(Object scriptObject)
	{
		return env.toNative(scriptObject);
	}

	/**
	 * Add a Java object to the ECMAScript environment.  This new
	 * property lives throughout the engine's lifetime.
	 *
	 * The Java object will be added under property "name" of the root
	 * of the ECMAScript objects namespace.
	 */
	public void addPersistentJavaObject(
		Object javaObject, Class clazz, String name, int attributes)
	{
		NativeJavaObject tmpObj = new NativeJavaObject(top, javaObject, clazz);
		// Defined on the shared top scope, so the object is visible to scripts in every window.
		top.defineProperty(name, tmpObj, attributes);
	}

	public void suspend()
	{
		suspended = true;
	}

	public void resume()
	{
		suspended = false;
	}


	/**
	 *  returns the top level scope shared by all scripts
	 */
	Scriptable getTop()
	{
		return top;
	}

	private Object enterExecutionFrame(WindowObj invocationWindow)
	{
		Viewport viewport = null;
		if (invocationWindow != null) {
			viewport = invocationWindow.getViewport();
		}
		return enterExecutionFrame(viewport);
	}

	/**
	 * Every call must be paired with Context.exit(), as the callers do in finally blocks.
	 */
	public CustomContext enterContext()
	{
		CustomContext cx = new CustomContext(this);
		cx = (CustomContext)Context.enter(cx);
		cx.prepareForExec();
		return cx;
	}

	static RuntimeException ecmaError(String strId, Object arg1)
	{
		Object[] args = { arg1 };
		String errorMessage = ScriptRuntime.getMessage(strId, args);
		// Returns the exception so that callers can write "throw ecmaError(...)".
		return Context.reportRuntimeError(errorMessage);
	}

	static RuntimeException ecmaError(String strId, Object arg1, Object arg2)
	{
		Object[] args = { arg1, arg2 };
		String errorMessage = ScriptRuntime.getMessage(strId, args);
		return Context.reportRuntimeError(errorMessage);
	}

	static RuntimeException notAFunction(Object functionPretender)
	{
		return ecmaError("msg.isnt.function", functionPretender);
	}

	// ErrorReporter

	public EvaluatorException runtimeError(String message,
		String sourceName,
		int line,
		String lineSource,
		int lineOffset)
	{
		ScripterCallback c = storm.getScripterCallback();
		if (c != null) {
				c.reportScriptError(contextViewport(), false, message, sourceName, line, lineSource, lineOffset);
		}
		// Returned for the engine to throw after the error has been reported.
		return new EvaluatorException(message);
	}

	public void error(String message,
		String sourceName,
		int line,
		String lineSource,
		int lineOffset)
	{
		ScripterCallback c = storm.getScripterCallback();
		if (c != null) {
				c.reportScriptError(contextViewport(), false, message, sourceName, line, lineSource, lineOffset);
		}
	}

	public void warning(String message,
		String sourceName,
		int line,
		String lineSource,
		int lineOffset)
	{
		ScripterCallback c = storm.getScripterCallback();
		if (c != null) {
				// The true flag marks this report as a warning.
				c.reportScriptError(contextViewport(), true, message, sourceName, line, lineSource, lineOffset);
		}
	}
}
