/*
 * Shows four chart buttons above one shared content area, flContent, and shows one
 * SongListFragment child there at a time. Each chart list is kept in the child fragment manager
 * under its own tag and gets its own data parameter. onActivityCreated selects the first button
 * and adds or reuses its list. After that, onClickTop hides the current list and shows the clicked
 * button's list, creating it on the first click. The field fragment always holds the list that was
 * last shown, so onActivityCreated must run before any click.
 */
package com.obvolia.ringtonemanager.module.toplist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.event.WindowFocusChangedMsg;
import com.obvolia.ringtonemanager.module.IconFragment;
import com.obvolia.ringtonemanager.module.SongListFragment;

public class TopListFragment extends IconFragment {
    @Bind(R.id.ivTophot) ImageView ivTophot;
    @Bind(R.id.ivTopsinger) ImageView ivTopsinger;
    @Bind(R.id.ivTopqq) ImageView ivTopqq;
    @Bind(R.id.ivTopOriginal) ImageView ivTopOriginal;
    /**
     * This is the list shown in flContent. onClickTop hides it first and then points this field at
     * the newly chosen list.
     */
    private SongListFragment fragment;

    @Override
    public int getIcon() {
        return R.drawable.ic_toplist;
    }

    @Override
    public int getSelectIcon() {
        return R.drawable.ic_toplist1;
    }

    @Override
    protected String getTitle() {
        return "榜单";
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_toplist;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first chart starts out selected, so the buttons match the list that is added or
        // shown just below.
        ivTophot.setSelected(true);
        // A list that the child fragment manager kept or restored is taken up again rather than
        // added twice. Restored lists have lost their address, so this one gets it again.
        fragment = (SongListFragment) getChildFragmentManager().findFragmentByTag("热销榜");
        if (fragment == null) {
            fragment = SongListFragment.newInstance(SongListFragment.TYPE_NONE, getString(R.string.love_color));
        }
        fragment.setObtainDataParams("item/13563588");
        if (!fragment.isAdded()) {
            // The tag given here is the same one onClickTop uses to find this list again when
            // ivTophot is clicked.
            getChildFragmentManager().beginTransaction().add(R.id.flContent,fragment,"热销榜").commit();
        } else {
            // It shows alone, as the selected button says; the other charts are made anew on
            // their first click again.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // A null entry in getFragments fails the instanceof test, so it is skipped. Children
            // that are not SongListFragment are also left in place.
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f != fragment && f instanceof SongListFragment) {
                    ft.remove(f);
                }
            }
            ft.show(fragment).commit();
        }
    }
    public static TopListFragment newInstance() {
        return new TopListFragment();
    }
     /**
      * All four chart ids come here. The view's id decides both which button is selected and which
      * tagged list is shown.
      */
     @OnClick({R.id.ivTophot, R.id.ivTopsinger, R.id.ivTopqq, R.id.ivTopOriginal})
     public void onClickTop(View view){
         //button选中状态，默认背景图片会变色
         ivTophot.setSelected(view.getId() == R.id.ivTophot);
         ivTopsinger.setSelected(view.getId() == R.id.ivTopsinger);
         ivTopqq.setSelected(view.getId() == R.id.ivTopqq);
         ivTopOriginal.setSelected(view.getId() == R.id.ivTopOriginal);
         // The outgoing list receives a WindowFocusChangedMsg(false) before it is hidden.
         fragment.onEvent(new WindowFocusChangedMsg(false));
         // Hide and show are separate transactions. They are committed in order, so the old list
         // is hidden before the new one appears.
         getChildFragmentManager().beginTransaction().hide(fragment).commit();
         switch (view.getId()){
             case R.id.ivTophot :
                 // This branch has no creation path. It relies on onActivityCreated having already
                 // added the list under this tag.
                 fragment = (SongListFragment) getChildFragmentManager().findFragmentByTag("热销榜");
                 getChildFragmentManager().beginTransaction().show(fragment).commit();
                 break;
             case R.id.ivTopsinger :
                 fragment = (SongListFragment) getChildFragmentManager().findFragmentByTag("歌手榜");
                 // The first click on a chart builds its list, sets its data parameter before it
                 // is added, and tags it. Later clicks find it by that tag and only show it.
                 if(fragment==null){
                     fragment = SongListFragment.newInstance(SongListFragment.TYPE_NONE, getString(R.string.love_color));
                     fragment.setObtainDataParams("item/13572831");
                     getChildFragmentManager().beginTransaction().add(R.id.flContent,fragment,"歌手榜").commit();
                 }else{
                     getChildFragmentManager().beginTransaction().show(fragment).commit();
                 }
                 break;
             case R.id.ivTopqq:
                 fragment = (SongListFragment) getChildFragmentManager().findFragmentByTag("巅峰榜");
                 if(fragment==null){
                     fragment = SongListFragment.newInstance(SongListFragment.TYPE_NONE, getString(R.string.love_color));
                     fragment.setObtainDataParams("item/13572857");
                     getChildFragmentManager().beginTransaction().add(R.id.flContent,fragment,"巅峰榜").commit();
                 }else{
                     getChildFragmentManager().beginTransaction().show(fragment).commit();
                 }
                 break;
             case R.id.ivTopOriginal:
                 fragment = (SongListFragment) getChildFragmentManager().findFragmentByTag("原创榜");
                 if(fragment==null){
                     fragment = SongListFragment.newInstance(SongListFragment.TYPE_NONE, getString(R.string.love_color));
                     fragment.setObtainDataParams("item/13572842");
                     getChildFragmentManager().beginTransaction().add(R.id.flContent,fragment,"原创榜").commit();
                 }else{
                     getChildFragmentManager().beginTransaction().show(fragment).commit();
                 }
                 break;
             // An id outside the four only ends up here. No list is shown, and fragment still
             // refers to the list that was just hidden.
             default:
                 break;
         }
    }
}
