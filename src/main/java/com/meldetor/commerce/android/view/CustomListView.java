package com.meldetor.commerce.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView subclass capable of adapting itself to the following platform
 * differences, and replicating the same look, feel and functionality across
 * platforms:
 * 
 * <table border="1">
 *  
 *  <tr>
 *    <th>Platform</th>
 *    <th>Problem</th>
 *    <th>Solution</th>
 *  </tr>
 * 
 *  <tr>
 *    <td>Android (pre-honeycomb)</td>
 *    <td>Lack of overscroll feedback UI</td>
 *    <td>
 *      Disable (pre-honeycomb) overscroll UI to keep it consistent with
 *      overscroll behavior on platforms with such features
 *    </td>
 *  </tr>
 *  
 * </table>
 * 
 * Behavior is implemented for all 3 ListView constructors.
 */
public class CustomListView extends ListView {
    
    /** Creates a new instance with the given context. */
    public CustomListView(Context context) {
        super(context);
        // Called after super so the view is fully built before its overscroll mode is set. On API
        // 11 and later the mode set by super and the attributes is left as it is.
        CustomOverscrollHelper.disableOverscrollForGingerbread(this);
    }
    
    /** Creates a new instance with the given context and attribute set. */
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called after super so that on older platforms it overrides any overscroll mode the
        // attribute set supplied.
        CustomOverscrollHelper.disableOverscrollForGingerbread(this);
    }
    
    /** Creates a new instance with the given context, attribute set and default style. */
    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor makes this call, so no way of creating the view skips it.
        CustomOverscrollHelper.disableOverscrollForGingerbread(this);
    }
}
