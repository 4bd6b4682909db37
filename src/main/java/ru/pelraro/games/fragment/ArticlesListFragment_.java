package ru.pelraro.games.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Generated subclass that getInstance builds. loadArticlesList runs on BackgroundExecutor and
 * afterLoadArticlesList is posted to handler_.
 */
public final class ArticlesListFragment_
    extends ArticlesListFragment
{

    private View contentView_;
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        init_(bundle);
        super.onCreate(bundle);
    }

    private void afterSetContentView_() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        afterSetContentView_();
        return contentView_;
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        } else {
            return contentView_.findViewById(id);
        }
    }

    public static ru.pelraro.games.fragment.ArticlesListFragment_.FragmentBuilder_ builder() {
        return new ru.pelraro.games.fragment.ArticlesListFragment_.FragmentBuilder_();
    }

    public void afterLoadArticlesList(final Bundle result, final int index) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    ArticlesListFragment_.super.afterLoadArticlesList(result, index);
                } catch (RuntimeException e) {
                    Log.e("ArticlesListFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public void loadArticlesList(final int index) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    ArticlesListFragment_.super.loadArticlesList(index);
                } catch (RuntimeException e) {
                    Log.e("ArticlesListFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ArticlesListFragment build() {
            ArticlesListFragment_ fragment_ = new ArticlesListFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}
