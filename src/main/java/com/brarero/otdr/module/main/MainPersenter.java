/*
 * Supplies the main screen's feature list and turns a tap on a list row into opening that row's
 * screen. The constructor registers itself with the view and builds four entries, each with an
 * icon, a title string and a target activity. setData hands that list to the view, and onClick
 * looks up the tapped position's activity. start and detach do nothing.
 */
package com.brarero.otdr.module.main;

import com.brarero.otdr.R;
import com.brarero.otdr.module.otdr.OTDRDetailsActivity;
import com.brarero.otdr.module.otdr.SorFileActivity;
import com.brarero.otdr.module.ping.PingTestActivity;
import com.brarero.otdr.module.upgrade.UpgradeActivity;

import java.util.ArrayList;
import java.util.List;

public class MainPersenter implements MainContract.Persenter {
    private MainContract.View view;
    private List<TitleDTO> titleDTOS = new ArrayList<>();

    public MainPersenter(MainContract.View view) {
        this.view = view;
        this.view.setPersenter(this);
        initList();
    }

    /**
     * The order of these entries fixes positions 0 to 3; MainActivity shows a special dialog for
     * position 2.
     */
    private void initList() {
        titleDTOS.add(new TitleDTO(R.mipmap.icon_otdr, R.string.title_otdr, OTDRDetailsActivity.class));
        titleDTOS.add(new TitleDTO(R.mipmap.icon_read, R.string.title_read, SorFileActivity.class));
        titleDTOS.add(new TitleDTO(R.mipmap.icon_update, R.string.upgrade, UpgradeActivity.class));
        titleDTOS.add(new TitleDTO(R.mipmap.icon_ping, R.string.title_ping, PingTestActivity.class));
    }

    /**
     * 设置数据
     */
    @Override
    public void setData() {
        view.setAdapter(titleDTOS);
    }

    @Override
    public void start() {

    }

    @Override
    public void detach() {

    }

    /**
     * onClick
     *
     * @param position position
     */
    @Override
    public void onClick(int position) {
        // The position indexes the list directly, so any position outside 0 to 3 throws
        // IndexOutOfBoundsException.
        view.startActivity(titleDTOS.get(position).activity);
    }
}
