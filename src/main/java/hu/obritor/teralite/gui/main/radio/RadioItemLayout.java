/*
 * Builds a RadioItemView from the radio_elem layout in code and wires up its child views. The
 * constructor registers this object as a listener on its own notifier. onFinishInflate then
 * inflates the layout once and fires that notifier. This runs onViewChanged, which finds the label
 * and icon, attaches their click handlers and sets the label text. create calls onFinishInflate
 * itself, because a view built in code is not inflated from XML.
 */
package hu.obritor.teralite.gui.main.radio;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import hu.obritor.teralite.R;

public final class RadioItemLayout extends RadioItemView implements HasViews, OnViewChangedListener {
    private boolean inflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RadioItemLayout(Context context, String value, String title, RadioListener listener) {
        super(context, value, title, listener);
        init_();
    }

    public static RadioItemView create(Context context, String value, String title, RadioListener listener) {
        RadioItemLayout instance = new RadioItemLayout(context, value, title, listener);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The shared static notifier is swapped for this view's own only during registration and
        // then restored, so this listener is tied to this view alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.label = hasViews.internalFindViewById(R.id.labelTV);
        View icon = hasViews.internalFindViewById(R.id.iconImg);
        if(icon != null)
            icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    RadioItemLayout.this.onIconClick();
                }
            });
        if(this.label != null)
            this.label.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    RadioItemLayout.this.onLabelClick();
                }
            });
        this.updateLabel();
    }

    public void onFinishInflate() {
        // The flag keeps the layout from being inflated and added a second time if onFinishInflate
        // runs again after create has called it.
        if(!this.inflated_) {
            this.inflated_ = true;
            inflate(getContext(), R.layout.radio_elem, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
