package com.dranomex.leader.cpm.fragments;

import android.support.v4.app.Fragment;

/**
 * Интерфейс, реализуемый активити, для получения обновлений фрагментов
 */
public interface OnFragmentAttached {

    /**
     * Called by a fragment so that its host activity can keep a reference to it under the given
     * tag.
     */
    void onAttached(Fragment fragment, String fragmentTag);
}
