/*
 * Ties a main-screen view, which shows TitleDTO entries and opens activities, to a presenter that
 * supplies entries and handles taps.
 */
package com.brarero.otdr.module.main;

import java.util.List;

public interface MainContract {
    interface View {
        void setAdapter(List<TitleDTO> titleDTOS);

        void startActivity(Class clazz);

        void setPersenter(Persenter persenter);
    }

    interface Persenter {
        void setData();

        void start();

        void detach();

        void onClick(int position);
    }
}
