// Stand-in for the 3D library's bitmap helper.
package g3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class b_2 {
    public static Bitmap a(Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }
}
