/*
 * Searches every book store in the application's web site list for a keyword in parallel and
 * merges their answers into one result list, with server-supplied hot words shown when no search
 * is on screen. A search starts from the search button, the keyboard search action, a hot-word tap
 * or a key passed in the starting Intent. doSearch clears the list, numbers the search and queues
 * one task per store on a five-thread pool. Each task fetches in the background and hands its
 * answer to the UI thread, where answers carrying an older search number are dropped and the rest
 * are appended. When the answer count reaches the number of stores, the search is marked
 * cancelled; if there are no results, the key is retried in two-character pieces.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.http.ConnectChecker;
import com.obnerel.commonsurport.util.MathUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.System_UI;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.adapter.RecommendAdapter;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.NoticeAndWebSites;
import com.obnerel.reader.bean.WebSite;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.http.NetWorkSetting;
import com.obnerel.reader.util.MyConstants;
import com.obnerel.reader.util.StartActMng;
import com.obnerel.reader.util.UiHelper;
import com.sybera.aduniform.IUniAdShower;
import com.umeng.analytics.MobclickAgent;
import com.xiao.bai.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 搜索界面
 **/
public class ActSearch extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Intent extra key for an initial keyword; when it is present, the search runs as soon as the
     * screen is created.
     */
    public static final String PUT_SEARCH_KEY = "put_search_key";
    private static final String TAG = ActSearch.class.getSimpleName();
    private Button mBackBtn;
    private Button mSearchBtn;
    private EditText mSearchKeyEdit;
    private RelativeLayout mHotWordsParentLayout;
    private ListView searchResultListview;
    /**
     * Keyword of the current search; reSearch cuts its two-character pieces from this value, not
     * from the edit box.
     */
    private String mSearchKey;
    private String m_iSearchKey;//从Intent传来的SearchKey
    private ArrayList<BookWeb> mSearchResultList;
    private RecommendAdapter mSearchAdapter;
    private TextView noResultTV;
    private ProgressBar searchProgressBar;
    private LayoutInflater mInflater;
    /**
     * Queued tasks check this before fetching, and result callbacks check it before switching to
     * the list view; cancelSearch sets it and only a new search clears it.
     */
    private boolean m_bToCancelSearch = false;
    private SPDataUtil mSpDataUtil;
    /**
     * Fixed pool of five workers, so at most five stores are fetched at once; it is shut down in
     * onDestroy.
     */
    private ExecutorService executorService;
    /***************Constant******************************/
    private static final int MSG_WHAT_SEARCHING = 0;
    /***************Handler******************************/
    private Handler mHandler = new Handler() {
        // Workers post here through obtainMessage(), whose what field stays 0 and so matches
        // MSG_WHAT_SEARCHING; obj holds the store name shown in the toast.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_WHAT_SEARCHING) {
                String webSiteName = (String) msg.obj;
                UIUtil.showToast(ActSearch.this, "搜索书城：" + webSiteName + "...");
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_act_search_result);
        mInflater = LayoutInflater.from(this);
        executorService = Executors.newFixedThreadPool(5);
        mSpDataUtil = new SPDataUtil(this);
        m_bToCancelSearch = false;
        // Must run before initViews, which reads m_iSearchKey.
        getIntentData();
        initViews();//初始化views
        initListView();//初始化listView
        // Runs after initViews and may replace the edit text with a stored default key; the intent
        // key is set again below, so it takes precedence.
        initDefaultSearchKey();
        requestHotWord();//请求搜索热词
        IUniAdShower iUniAdShower = UiHelper.getIUniAdShower(this);
        iUniAdShower.addBannerAd(this,(LinearLayout) findViewById(R.id.uniAdLayout));
        if(!NullUtil.isNull(m_iSearchKey)){
            mSearchKeyEdit.setText(m_iSearchKey);
            // search() resets keyIndex and reads the keyword back from the edit box.
            search();
        }
    }

    private void getIntentData(){
        m_iSearchKey = getIntent().getStringExtra(PUT_SEARCH_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops tasks that have not started and interrupts the running ones.
        executorService.shutdownNow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only sets the flag; tasks already fetching still deliver results, which are appended but
        // do not switch the view.
        cancelSearch();//取消所有搜索任务
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret=false;
        // While results or the no-result text are shown, back returns to the hot words instead of
        // closing the screen, and the method returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && mHotWordsParentLayout.getVisibility() != View.VISIBLE) {
            cancelSearch();
            showHotWordsLayout();
        } else {
            ret= super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void initViews() {
        mBackBtn = (Button) findViewById(R.id.activity_searchresult_back_button);
        mSearchBtn = (Button) findViewById(R.id.activity_searchresult_search_button);
        mSearchKeyEdit = (EditText) findViewById(R.id.activity_searchresult_search_edittext);
        mHotWordsParentLayout = (RelativeLayout) findViewById(R.id.hot_words_layout);
        if(!NullUtil.isNull(m_iSearchKey)){
            mSearchKeyEdit.setText(m_iSearchKey);
        }
        mSearchBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        searchResultListview = (ListView) findViewById(R.id.search_result_listview);
        searchProgressBar = (ProgressBar) findViewById(R.id.search_progressBar);
        noResultTV = (TextView) findViewById(R.id.no_search_result_TV);
        mSearchKeyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the edit box brings back the hot words; a non-empty setText from
                // doSearch does not.
                if (NullUtil.isNull(s.toString())) {
                    showHotWordsLayout();
                }
            }
        });
        setSearchAction();
    }

    private void initDefaultSearchKey() {
        String defaultKey = mSpDataUtil.getStringValue(MyConstants.PRE_KEY_default_search_key, "");
        if (!NullUtil.isNull(defaultKey)) {
            mSearchKeyEdit.setText(defaultKey);
        }
    }

    private void initListView() {
        searchResultListview.setOnItemClickListener(this);
        mSearchResultList = new ArrayList<BookWeb>();
        mSearchAdapter = new RecommendAdapter(this,mSearchResultList);
        searchResultListview.setAdapter(mSearchAdapter);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (R.id.activity_searchresult_back_button == viewID) {
            finish();
        } else if (R.id.activity_searchresult_search_button == viewID) {
            search();
        } else if (R.id.search_cancel_btn == viewID) {
            cancelSearch();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Ignores taps at positions past the end of mSearchResultList.
        if (!NullUtil.isNull(mSearchResultList) && position < mSearchResultList.size()) {
            BookWeb bookWeb = mSearchResultList.get(position);
            StartActMng.startChapterActivity(getApplicationContext(),bookWeb);
        }

    }


    /**
     * 设置搜索框键盘搜索监听
     **/
    private void setSearchAction() {
        mSearchKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    System_UI.hideInputMethod(ActSearch.this, mSearchKeyEdit);
                    search();
                }
                // Returns true for every action, so the editor's default handling of other actions
                // is skipped as well.
                return true;
            }
        });
    }

    /**
     * 搜索
     **/
    private void doSearch(final String searchKey) {
        // 搜索时把键盘隐藏，以更好的看到数据
        System_UI.hideInputMethod(ActSearch.this, mSearchKeyEdit);
        // An empty key only shows a toast; nothing is cleared or queued.
        if (NullUtil.isNull(searchKey)) {
            UIUtil.showToast(this, "请输入搜索关键字!");
        } else {
            boolean bNetConnected = ConnectChecker.getInstance().isConnected(this);
            if (!bNetConnected) {
                UIUtil.showToast(this, "网络没连接!");
            } else {
                UIUtil.showToast(this, "搜索开始...");
                // Writing the key back shows the piece being searched when reSearch passes a
                // two-character part; the cursor then moves to the end.
                mSearchKeyEdit.setText(searchKey);
                if (!NullUtil.isNull(searchKey)) {
                  mSearchKeyEdit.setSelection(searchKey.length());
                }
                mSearchAdapter.setSearchKey(searchKey);
                NoticeAndWebSites noticeHelper = ((MyApplication) getApplicationContext()).getNoticeHelper();
                // Without a notice helper, nothing is queued after the start toast.
                if (noticeHelper != null) {
                    final ArrayList<WebSite> webSites = noticeHelper.resultData.webSiteList;
                    // Results, the cancel flag and the task counter are reset before any task is
                    // queued, so this search's tasks start from a fresh state. Answers of an earlier
                    // search are dropped by their search number.
                    mSearchResultList.clear();
                    mSearchAdapter.notifyDataSetChanged();
                    // Each search takes the next number, and callbacks compare against mSearchNo
                    // so that only the newest search changes the list or the counter.
                    final int searchNo = ++mSearchNo;
                    //每次点击搜索时，索引置零
                    m_bToCancelSearch =false;
                    answeredStores = 0;
                    //加载搜索结果
                    for(final WebSite webSite:webSites){
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                // A task still queued when the flag is set skips both the toast
                                // and the fetch, and posts nothing back.
                                if(!m_bToCancelSearch){
                                    Message msg = mHandler.obtainMessage();
                                    msg.obj = webSite.name;
                                    mHandler.sendMessage(msg);
                                    // The network call runs on the worker thread; the store URL is
                                    // the site address followed by /searchlist.php.
                                    final ArrayList<BookWeb> webDatas = NetDataUtil.getSearchList(webSite.web_site + "/searchlist.php",
                                            getApplicationContext(), searchKey);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The return comes before the counter rises, so a
                                            // stale answer cannot end the newer search early.
                                            if (searchNo != mSearchNo) {
                                                return;
                                            }
                                            // answeredStores counts the stores that have answered.
                                            answeredStores++;
                                            if (!NullUtil.isNull(webDatas)) {
                                                for (BookWeb bookWeb : webDatas) {
                                                    // Each result is tagged with the store it came from,
                                                    // so the item carries that store's host and name.
                                                    bookWeb.webSite = webSite;
                                                    bookWeb.bookStoreHost = webSite.web_site;
                                                    bookWeb.bookStoreName = webSite.name;
                                                }
                                                mSearchResultList.addAll(webDatas);
                                                mSearchAdapter.notifyDataSetChanged();
                                            }
                                            // After a cancel, results are still appended to the
                                            // list, but the view is not switched to the result
                                            // list.
                                            if(!m_bToCancelSearch){
                                                showSearchResult();
                                            }
                                            // For example, with 4 stores the search ends on the
                                            // fourth answer to arrive, in whatever order the
                                            // answers come; cancelSearch then marks the search as
                                            // finished.
                                            if (answeredStores >= webSites.size()) {
                                                cancelSearch();
                                                UIUtil.showToast(ActSearch.this, "搜索结束！");
                                                if (NullUtil.isNull(mSearchResultList)) {
                                                    // showNoResuslt then calls reSearch, which may start
                                                    // another search with a piece of the key.
                                                    showNoResuslt();
                                                }
                                            }

                                        }
                                    });
                                }
                            }
                        });

                    }

                }

            }
        }
    }
    /**取消搜索**/
    private void cancelSearch(){
        m_bToCancelSearch = true;
    }

    /**
     * 请求搜索热词
     **/
    private void requestHotWord() {
                // Fetched on a plain thread rather than the executor, so neither cancelSearch nor
                // shutdownNow stops it.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        /**请求搜索热门关键字*在搜索为空时显示**/
                        final String webHotWords = NetDataUtil.getSearchHotWords(NetWorkSetting.Hot_search_URL, ActSearch.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initHotWordsLayout(webHotWords);
                                // Showing the hot words once they arrive also hides any result
                                // list already on screen.
                                showHotWordsLayout();
                            }
                        });
                    }
                }.start();
    }

    private void initHotWordsLayout(String hotWordsStr) {
        MLog.d(TAG, "hotWordsStr=" + hotWordsStr);
        // Words are separated by commas; fewer than three words leaves the hot-word area empty.
        String[] words = hotWordsStr.split(",");
        if (words.length >= 3) {
            LinearLayout hotWordParentLayout = (LinearLayout) findViewById(R.id.hot_word_parent_layout);
            // Rows hold three words each: 7 words give 3 rows (0-2, 3-5, 6), and 6 words also give
            // 3 rows, with the last row filling no slot.
            int rows = words.length / 3 + 1;
            for (int row = 0; row < rows; row++) {
                View childView = mInflater.inflate(R.layout.hot_word_layout, null);
                hotWordParentLayout.addView(childView);
                final TextView hotTV1 = (TextView) childView.findViewById(R.id.hotWordTV1);
                final TextView hotTV2 = (TextView) childView.findViewById(R.id.hotWordTV2);
                final TextView hotTV3 = (TextView) childView.findViewById(R.id.hotWordTV3);
                if (row * 3 + 0 < words.length) {
                    // The first two slots keep at most 10 characters; the third slot shows its
                    // word in full.
                    int i = words[row * 3 + 0].length() > 10 ? 10 : words[row * 3 + 0].length();
                    hotTV1.setText(words[row * 3 + 0].substring(0, i));
                    hotTV1.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hotTV1.getLayoutParams();
                    // Each word gets a random left margin from MathUtil.getRandomInt(100), so the
                    // rows do not line up.
                    lp.setMargins(MathUtil.getRandomInt(100), 0, 0, 0);
                    hotTV1.setLayoutParams(lp);
                }
                if (row * 3 + 1 < words.length) {
                    int i = words[row * 3 + 1].length() > 10 ? 10 : words[row * 3 + 1].length();
                    hotTV2.setText(words[row * 3 + 1].substring(0, i));
                    hotTV2.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hotTV2.getLayoutParams();
                    lp.setMargins(MathUtil.getRandomInt(100), 0, 0, 0);
                    hotTV2.setLayoutParams(lp);
                }
                if (row * 3 + 2 < words.length) {
                    hotTV3.setText(words[row * 3 + 2]);
                    hotTV3.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hotTV3.getLayoutParams();
                    lp.setMargins(MathUtil.getRandomInt(100), 0, 0, 0);
                    hotTV3.setLayoutParams(lp);
                }
                // A tap searches the text on screen, so a shortened word is searched in its
                // shortened form.
                hotTV1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSearchKey = hotTV1.getText().toString();
                        doSearch(mSearchKey);
                    }
                });
                hotTV2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSearchKey = hotTV2.getText().toString();
                        doSearch(mSearchKey);
                    }
                });
                hotTV3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSearchKey = hotTV3.getText().toString();
                        doSearch(mSearchKey);
                    }
                });
            }
        }
    }

    private void showSearchResult() {
        searchResultListview.setVisibility(View.VISIBLE);
        noResultTV.setVisibility(View.GONE);
        mHotWordsParentLayout.setVisibility(View.GONE);
        searchProgressBar.setVisibility(View.GONE);
    }

    private void showNoResuslt() {
        searchResultListview.setVisibility(View.GONE);
        noResultTV.setVisibility(View.VISIBLE);
        mHotWordsParentLayout.setVisibility(View.GONE);
        searchProgressBar.setVisibility(View.GONE);
        // reSearch runs on every no-result display, including those produced by its own piece
        // searches, and this is how it steps through the key.
        reSearch();
    }

    /**
     * 无结果时按两个字一组拆分关键字重新搜索
     **/
    private void reSearch() {
        String key = "";
        // Needs more than (keyIndex + 1) * 2 characters; for a six-character key it tries
        // characters 0-1, then 2-3, and then stops.
        if (mSearchKey.length() > (keyIndex + 1) * 2) {
            key = mSearchKey.substring(keyIndex * 2, keyIndex * 2 + 2);
            doSearch(key);
            // keyIndex rises after doSearch returns; doSearch only queues work, so the next
            // no-result call already sees the new index.
            keyIndex++;
        }
    }

    public void showHotWordsLayout() {
        noResultTV.setVisibility(View.GONE);
        searchResultListview.setVisibility(View.GONE);
        mHotWordsParentLayout.setVisibility(View.VISIBLE);
        searchProgressBar.setVisibility(View.GONE);
    }

    /**
     * 搜索
     **/
    private void search() {
        // Starting a search from the edit box restarts the piece splitting at the first pair.
        keyIndex = 0;
        mSearchKey = mSearchKeyEdit.getText().toString();
        doSearch(mSearchKey);
    }

    /**
     * answeredStores and mSearchNo are raised and read on the UI thread.
     */
    int answeredStores = 0;
    int mSearchNo = 0;
    /**
     * Which two-character piece of mSearchKey reSearch tries next; only search() resets it.
     */
    int keyIndex = 0;

}
