/*
 * A WebView that exposes Java objects to pages by injecting a script instead of registering them
 * with the base class. addJavascriptInterface stores each object by name and calls
 * injectJavascriptInterfaces, which builds one javascript: URL from every stored object, caches it
 * and loads it. Each add clears the cache, so the next injection rebuilds it. For each object, the
 * script defines window.<name> with one function per public method, and each function passes
 * 'MyApp:' plus JSON of the interface, method and arguments to prompt. Construction also tries to
 * remove three named interfaces through reflection.
 */
package com.qihoo.seat.kidwidgetlib.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommonWebView extends WebView {
    private static final boolean DEBUG = false;

    private static final String MSG_PROMPT_HEADER = "MyApp:";
    private static final String KEY_ARG_ARRAY = "args";
    private static final String KEY_FUNCTION_NAME = "func";
    private static final String KEY_INTERFACE_NAME = "obj";
    private static final String VAR_ARG_PREFIX = "arg";

    /**
     * These are methods every Java object inherits from Object. While DEBUG is false,
     * createJsMethod skips them.
     */
    private static final String[] mFilterMethods = {"getClass", "hashCode", "notify",
            "notifyAll", "equals", "toString", "wait"};

    private final HashMap<String, Object> mJsInterfaceMap = new HashMap<String, Object>();

    /**
     * Null means the script must be rebuilt: it was never built, an add invalidated it, or no
     * objects are stored.
     */
    private String mJsStringCache = null;

    public CommonWebView(Context context) {
        super(context);
        init(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonWebView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        removeSearchBoxImpl();
    }

    /**
     * Each removal has its own try, so one failure does not skip the others. invokeMethod swallows
     * the reflection errors, so where the method is absent nothing happens.
     */
    private void removeSearchBoxImpl() {
        try {
            invokeMethod("removeJavascriptInterface", "searchBoxJavaBridge_");
        } catch (Exception ex) {
        }
        try {
            invokeMethod("removeJavascriptInterface", "accessibility");
        } catch (Exception ex) {
        }
        try {
            invokeMethod("removeJavascriptInterface", "accessibilityTraversal");
        } catch (Exception ex) {
        }
    }

    private void invokeMethod(String name, String argument) {
        Method method = null;
        try {
            method = WebView.class.getDeclaredMethod(name,
                    new Class[] { String.class });
            method.setAccessible(true);
            method.invoke(this, argument);
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * super is not called: the object is only kept in the map, replacing any earlier one of that
     * name, and empty or null names are ignored. The script runs in the page loaded at that
     * moment, so a later page gets the objects only when injectJavascriptInterfaces runs again.
     */
    @Override
    public void addJavascriptInterface(Object object,
            String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        mJsInterfaceMap.put(name, object);
        mJsStringCache = null;
        injectJavascriptInterfaces();
    }

    public void injectJavascriptInterfaces() {
        // A cached script is reloaded as is. Otherwise it is regenerated, and if the map is empty
        // the result is null and nothing is loaded.
        if (!TextUtils.isEmpty(mJsStringCache)) {
            loadJavascriptInterfaces();
            return;
        }

        mJsStringCache = genJavascriptInterfacesString();
        loadJavascriptInterfaces();
    }

    private void loadJavascriptInterfaces() {
        try {
            if (!TextUtils.isEmpty(mJsStringCache)) {
                loadUrl(mJsStringCache);
            }
        } catch (Exception e) {
        }
    }

    private String genJavascriptInterfacesString() {
        int size = mJsInterfaceMap.size();
        if (size == 0) {
            mJsStringCache = null;
            return mJsStringCache;
        }

        Iterator<Map.Entry<String, Object>> iterator = mJsInterfaceMap.entrySet()
                .iterator();
        StringBuilder script = new StringBuilder();
        script.append("javascript:(function JsAddJavascriptInterface_(){");

        try {
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                createJsMethod(entry.getKey(), entry.getValue(), script);
            }
        } catch (Exception ex) {
        }

        script.append("})()");

        return script.toString();
    }

    private void createJsMethod(String interfaceName, Object obj, StringBuilder sb) {
        if (TextUtils.isEmpty(interfaceName) || obj == null || sb == null) {
            return;
        }

        Class<?> objClass = obj.getClass();

        // If window.<name> already exists, nothing is assigned, so repeated injection into the
        // same page leaves the first object in place.
        sb.append("if(typeof(window.");
        sb.append(interfaceName);
        sb.append(")!='undefined'){");
        sb.append("}else {");
        sb.append("    window.").append(interfaceName)
                .append("={");
        Method[] methods = objClass.getMethods();
        // getMethods also lists inherited public methods. Overloads share a name, so the object
        // literal repeats that key and the script keeps the last one.
        for (Method method : methods) {
            String methodName = method.getName();
            if (filterMethods(methodName)) {
                continue;
            }
            // Parameters become arg0, arg1 and so on. A two-argument method gives
            // function(arg0,arg1) and later args:[arg0,arg1], and a method with no parameters
            // gives function() and args:[].
            sb.append("        ").append(methodName).append(":function(");
            int argCount = method.getParameterTypes().length;
            if (argCount > 0) {
                int maxCount = argCount - 1;
                for (int i = 0; i < maxCount; ++i) {
                    sb.append(VAR_ARG_PREFIX).append(i);
                    sb.append(",");
                }
                sb.append(VAR_ARG_PREFIX).append(maxCount);
            }
            sb.append(") {");
            // Non-void methods return prompt's result to the page, while void ones discard it. For
            // interface bridge with void send(String) this emits send:function(arg0) {
            // prompt('MyApp:'+JSON.stringify({obj:'bridge',func:'send',args:[arg0]})); }
            if (method.getReturnType() != void.class) {
                sb.append("            return ").append(
                        "prompt('");
                sb.append(MSG_PROMPT_HEADER).append("'+");
            } else {
                sb.append("            prompt('");
                sb.append(MSG_PROMPT_HEADER).append("'+");
            }
            sb.append("JSON.stringify({");
            sb.append(KEY_INTERFACE_NAME).append(":'")
                    .append(interfaceName).append("',");
            sb.append(KEY_FUNCTION_NAME).append(":'")
                    .append(methodName).append("',");
            sb.append(KEY_ARG_ARRAY).append(":[");

            if (argCount > 0) {
                int max = argCount - 1;
                for (int i = 0; i < max; i++) {
                    sb.append(VAR_ARG_PREFIX).append(i);
                    sb.append(",");
                }
                sb.append(VAR_ARG_PREFIX).append(max);
            }

            sb.append("]})");
            sb.append(");");

            sb.append("        }, ");
        }
        sb.append("    };");
        sb.append("}");
    }

    /** Whether the page has history to go back to. */
    public boolean canGoBackInWebView() {
        return canGoBack();
    }

    /**
     * Drops the back history, so the page loaded next starts a fresh one (after a blank page, or
     * when the account changed).
     */
    public void clearHistoryInWebView() {
        clearHistory();
    }

    /**
     * Returns true for names in mFilterMethods. With DEBUG true nothing is filtered, so Object's
     * methods would be exposed too.
     */
    private boolean filterMethods(String methodName) {
        if (!DEBUG) {
            for (String filterMethod : mFilterMethods) {
                if (filterMethod.equals(methodName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
