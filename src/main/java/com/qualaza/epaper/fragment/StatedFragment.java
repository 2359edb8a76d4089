/*
 * Base fragment that keeps subclass state inside its own arguments Bundle, so the state survives
 * both view destruction and instance saving. Subclasses write state in onSaveState and read it in
 * onRestoreState. onStateReady runs only when nothing was saved. Arguments must be set before use,
 * because both save and restore dereference getArguments() directly.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;

public class StatedFragment extends BaseFragment {

    Bundle savedState;
    private String stateKey = "internalSaved";
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each onActivityCreated leads to exactly one of two calls: onRestoreState when a saved
        // bundle exists, or onStateReady on a fresh start.
        if (!restoreState()) {
            onStateReady();
        }
    }
    
    protected void onStateReady() {} 
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also saving here covers a fragment whose view is destroyed on the back stack without
        // onSaveInstanceState being called.
        saveState();
    }
    
    private void saveState() {
        // A new state is built only while the view exists. After onDestroyView, a later
        // onSaveInstanceState re-stores the last bundle instead of building an empty one.
        if (getView() != null) {
            savedState = buildState();
        }
        if (savedState != null) {
            getArguments().putBundle(stateKey, savedState);
        }
    }
    
    private boolean restoreState() {
        savedState = getArguments().getBundle(stateKey);
        if (savedState != null) {
            applyRestoredState();
            return true;
        }
        return false;
    }
    
    private void applyRestoredState() {
        if (savedState != null) {
            onRestoreState(savedState);
        }
    }
    
    protected void onRestoreState(Bundle state) {}
    
    private Bundle buildState() {
        Bundle state = new Bundle();
        onSaveState(state);
        return state;
    }
    
    protected void onSaveState(Bundle state) {}
}
