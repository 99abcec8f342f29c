/*
 * Hides the button when the package named by its packageName attribute is installed, and otherwise
 * shows it with the install label. Both constructors read that attribute and call checkInstalled,
 * which asks the package manager. Each onMeasure pass then runs updateVisibility, so the last
 * checked state decides visibility at layout time.
 */
package alpha.snowfall3d.livewallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.scene.AppUtils;
import app.scene.StyleableIds;

/**
 * A Button that is shown only while the package named by its attribute is not installed.
 */
public class InstallButton extends AppCompatButton {
    private String packageName;
    private boolean installed;

    public InstallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.INSTALL_BUTTON, 0, 0);
        try {
            packageName = a.getString(R.styleable.InstallButton_packageName);
        } finally {
            a.recycle();
        }
        checkInstalled();
    }

    public InstallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.INSTALL_BUTTON, 0, 0);
        try {
            packageName = a.getString(R.styleable.InstallButton_packageName);
        } finally {
            a.recycle();
        }
        checkInstalled();
    }

    public void updateVisibility() {
        int flag;
        if (installed) {
            flag = GONE;
        } else {
            flag = VISIBLE;
            setText(R.string.common_google_play_services_install_button);
        }

        setVisibility(flag);
        // Asks the parent to lay out again so the space a GONE button took is given back.
        getParent().requestLayout();
    }

    public void checkInstalled() {
        boolean oldInstalled = installed;

        // A missing or empty package name counts as not installed, so the button stays visible
        // with the install text.
        installed = false;
        if (packageName != null && !packageName.isEmpty()) {
            installed = AppUtils.isPackageInstalled(packageName, getContext().getPackageManager());
        }

        // Redraws only when the state actually changed since the last check.
        if (installed != oldInstalled) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateVisibility();
    }
}
