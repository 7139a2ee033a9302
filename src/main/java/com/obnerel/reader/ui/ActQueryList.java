/*
 * Turns the file paths held by the application object into Book entries for scanned local files
 * and lets the user open, shelve or delete each one. Tapping an entry opens it and then stores it
 * through ProviderBooks. A long press records the chosen Book and its position in mBook and
 * mSelectPos, and the context menu handlers read those fields afterwards. Deleting removes the
 * file first and drops the row only when the file removal reports success.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnerel.commonsurport.util.FileUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.adapter.QueryAdapter;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.util.MyConstants;
import com.obnerel.reader.util.StartActMng;
import com.obnerel.reader.util.UiHelper;
import com.xiao.bai.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 扫描本地图书结果列表
 **/
public class ActQueryList extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Book database helper built from the application context in onCreate; both the tap path and
     * the add-to-shelf path insert through it.
     */
    private ProviderBooks mDBoperater;
    private ListView mListView;
    private ArrayList<String> mFilePaths = null;
    /**
     * Menu ids start at Menu.FIRST and rise by one; onContextItemSelected tells the four actions
     * apart only by these values.
     */
    private final static int MENU_READ_IT = Menu.FIRST;
    private final static int MENU_ADD_GRIDVIEW = Menu.FIRST + 1;
    private final static int NENU_ADD_COLLECT = Menu.FIRST + 2;
    private final static int MENU_DELETE = Menu.FIRST + 3;
    ArrayList<Book> localBooks;
    private QueryAdapter mQueryAdapter;
    /**
     * Entry that the next read, shelve or delete acts on; it stays an empty Book until a tap or
     * long press replaces it.
     */
    private Book mBook = new Book();
    /**
     * Index into localBooks of the last long-pressed row; the delete confirmation removes the row
     * at this index.
     */
    private int mSelectPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_query_book_list);
        mDBoperater = new ProviderBooks(getApplicationContext());
        //定义顶部菜单条
        UiHelper.initHead(this, "扫描本地图书结果");
        // 初始化控件
        initView();
        // Must run before registerForContextMenu, because mListView is only looked up inside
        // initListview.
        initListview();
        super.registerForContextMenu(mListView);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void initView() {

    }

    private void initListview() {
        mListView = (ListView) findViewById(R.id.query_listView);
        // The list shows whatever paths the application object holds at creation; size() is called
        // on this list directly below.
        mFilePaths = ((MyApplication) getApplicationContext()).getFilepathList();
        //根据获取的数据初始化listview
        localBooks = new ArrayList<Book>();
        //把文件路径封装成Book
        int len = mFilePaths.size();
        for (int i = 0; i < len; i++) {
            Book book = new Book();
            // Ids are negative and follow list order: the first path gets -10000 and the third
            // gets -9998.
            book.id = i - 10000;
            book.name = getFileName(mFilePaths.get(i));
            book.filePath = mFilePaths.get(i);
            // Each entry starts unread, with the local chapter id and the app's default store host
            // and name.
            book.rawFilePath = "";
            book.readPercent = 0;
            book.chapterID = MyConstants.LOCAL_CHAPTER_ID;
            book.bookStoreHost = getString(R.string.default_url_host);
            book.bookStoreName = getString(R.string.app_name);
            localBooks.add(book);
        }
        mQueryAdapter = new QueryAdapter(this, localBooks);
        mListView.setAdapter(mQueryAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Reading starts before the database insert, and both use the same mBook.
        mBook = localBooks.get(position);
        startRead();
        // 将图书添加book数据库
        mDBoperater.insertBookToDB(mBook);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        mBook = localBooks.get(position);
        mSelectPos = position;
        // Returning false leaves the long press unconsumed, so the context menu registered on the
        // list still opens.
        return false;
    }

    /**
     * 根据文件的绝对路径获取文件名
     **/
    private String getFileName(String filePath) {
        File file = new File(filePath);
        // Only the last path segment is kept; for example, /sdcard/books/a.txt gives a.txt.
        return file.getName();
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操作");
        menu.add(0, MENU_READ_IT, 0, "翻页阅读");
        menu.add(1, MENU_ADD_GRIDVIEW, 1, "添加到本地书架");
        menu.add(2, NENU_ADD_COLLECT, 2, "添加到收藏列表");
        menu.add(3, MENU_DELETE, 3, "删除");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_READ_IT:
                //翻页阅读
                startRead();
                break;
            case MENU_ADD_GRIDVIEW:
                //添加到本地书架
                addBookShelf();
                break;
            case NENU_ADD_COLLECT:
                //添加为收藏夹

                break;

            case MENU_DELETE:
                deleteDialog(mBook);
                break;
            default:
                break;
        }
        // Returns true for every item id, so the selection is always reported as handled.
        return true;
    }

    private void startRead() {
        StartActMng.startReadLocalBook(this, mBook,null);
    }

    /*
     * 询问是否删除图书源文件
     **/
    private void deleteDialog(final Book book) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle("系统提示：")
                .setMessage("是否从本地删除该书籍？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                File file = new File(book.filePath);
                                // The row and the adapter change only when FileUtil.deleteFile
                                // reports success; a failure or a missing file leaves the list as
                                // it is.
                                boolean bDelSuccess = FileUtil.deleteFile(file);
                                if (bDelSuccess) {
                                    // Removes by the long-pressed index rather than by the book
                                    // passed in; both come from the same long press.
                                    localBooks.remove(mSelectPos);
                                    mQueryAdapter.notifyDataSetChanged();
                                    UIUtil.showToast(getApplicationContext(),"删除文件成功");
                                } else {
                                    UIUtil.showToast(getApplicationContext(),"删除文件失败或不存在");
                                }
                            }

                        }).setNeutralButton("取消", null).create().show();
    }

    public void addBookShelf() {
        // A false result from insertBookToDB is shown to the user as the book already being on the
        // shelf.
        boolean bSuccess = mDBoperater.insertBookToDB(this.mBook);
        if (!bSuccess) {
            Toast.makeText(this, "书架中已经添加了本书！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "图书添加成功！", Toast.LENGTH_SHORT).show();
        }
    }
}
