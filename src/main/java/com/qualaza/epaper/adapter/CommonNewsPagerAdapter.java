/*
 * Pages a horizontal pager over a list of child menus, giving each page a pull-to-refresh article
 * list backed by that menu's articles. The constructor first restores each menu's articles, update
 * time and clicked-article names from a cache file named after the menu, then marks matching
 * articles read. When a page is built it fetches page 1 if the menu has no articles or reports
 * that it needs updating. Pull-to-refresh fetches page 1, and load-more fetches the menu's current
 * page plus one. Results go through displayData into the menu's article list, and page-1 results
 * and clicked-article names are written back to the same cache file.
 */
package com.qualaza.epaper.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.listener.CenterFragmentListener;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Menu;
import unnamed.HttpClient;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CommonNewsPagerAdapter extends PagerAdapter
{
	private Context context;
	
	private ImageLoader imageLoader;

	/**
	 * Left null when there is only one child menu, and passed on as is to every article list
	 * adapter built here.
	 */
	private String parentMenuName;
	
	private List<Menu> childMenuList;
	
	/**
	 * Must be set through setCenterFragmentListener before an article is tapped, because the item
	 * click handler calls it directly.
	 */
	private CenterFragmentListener centerFragmentListener;

	public CommonNewsPagerAdapter(Context context, ImageLoader imageLoader, List<Menu> childMenuList, String parentMenuName)
	{
		this.context = context;
		this.childMenuList = childMenuList;
		this.imageLoader = imageLoader;

		// Cache restoring runs only for a non-empty menu list, and the parent name is kept only
		// when there are two or more child menus.
		if(childMenuList != null && childMenuList.size() > 0)
		{
			if(childMenuList.size() > 1)
			{
				this.parentMenuName = parentMenuName;
			}
			initCacheData();
		}
		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		View convertView = LayoutInflater.from(context).inflate(R.layout.common_listview_in_viewpager, container, false);
		
		final PullToRefreshListView listView = (PullToRefreshListView)convertView.findViewById(R.id.listView);
		// Load-more starts enabled and is switched off further down when the menu has no articles
		// or fewer than 20.
		listView.setPullLoadMoreEnable(true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				TextView titleTextView = (TextView)view.findViewById(R.id.titleView);
				if(titleTextView != null)
				{
					// Recolours the tapped row's title at once as a read marker.
					titleTextView.setTextColor(context.getResources().getColor(R.color.news_desc_color));
				}	
				
				// The list's positions count a header row before the articles (its adapter is
				// wrapped in a HeaderViewListAdapter), so pos - 1 is the article index; tapping
				// pos 3 opens article 2. The list and that index are stored in the application
				// object before the listener shows the article.
				MyApplication app = MyApplication.getInstance();
				app.setArticleList(childMenuList.get(position).getArticleList(),pos - 1);
				
				centerFragmentListener.showArticle(childMenuList.get(position).getArticleList().get(
						pos - 1),childMenuList.get(position).getName(),childMenuList.get(position).getColor());
				// The read mark is set in memory, and the file name is also recorded and persisted
				// so that initReadStatus can restore the mark from the cache later.
				childMenuList.get(position).getArticleList().get(pos - 1).setHasRead(true);
				String fileName = childMenuList.get(position).getArticleList().get(pos - 1).getFileName();
				if(fileName != null && fileName.length() > 0)
				{
					saveRead(position,fileName);
				}
			}
		});
		
		// Read before any fetch starts, so it reflects the menu's state at the moment the page is
		// built.
		boolean updateFlag = childMenuList.get(position).dataNeed2Update();
		final BaseAdapter adapter = new CommonArticleListAdapter(context,childMenuList.get(position).getArticleList(),imageLoader, childMenuList
				.get(position).getColor(), childMenuList.get(position)
				.getBannerUrl(), parentMenuName, childMenuList
				.get(position).getName(), childMenuList.get(position)
				.getImageAd(), childMenuList.get(position).getType());
		listView.setAdapter(adapter);
		listView.setMyListViewListener(new PullToRefreshListView.MyListViewListener()
		{
			@Override
			public void onRefresh()
			{
				getMenuDataFromServer(childMenuList.get(position).getLink(),1, position,
						listView, adapter, childMenuList
								.get(position).getType());
			}

			@Override
			public void onLoadMore()
			{
				//将当前页码也拿过来，保证加载更多的页码都是正确的
				getMenuDataFromServer(childMenuList.get(position).getLink(),childMenuList.get(position).getCurrentPage() + 1, position,
						listView, adapter, childMenuList
								.get(position).getType());
			}
			@Override
			public void setUpdateTime()
			{
				listView.setRefreshTime(childMenuList.get(position).getLastUpdateTimeStr());
			}
		});
		
		// Fewer than 20 cached articles, or none, means there is no further page to load, so
		// load-more is disabled; displayData uses the same page size of 20.
		if(childMenuList.get(position).getArticleList() != null)
		{
			listView.setRefreshTime(childMenuList.get(position).getLastUpdateTimeStr());
			if(childMenuList.get(position).getArticleList().size() < 20)
			{
				listView.setPullLoadMoreEnable(false);
			}
		}
		else
		{
			listView.setPullLoadMoreEnable(false);
		}
		
		// A menu with no articles yet, or one flagged for update, fetches page 1 straight away
		// with the refresh indicator shown.
		if(childMenuList.get(position).getArticleList() == null || updateFlag)
		{
			listView.startRefresh();
			getMenuDataFromServer(childMenuList.get(position).getLink(),1, position, listView,
					adapter, childMenuList.get(position).getType());
		}

		container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		return convertView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
	@Override
	public int getCount()
	{
		return childMenuList != null? childMenuList.size() : 0;
	}
	
	/**
	 * Copies update time, article list and clicked-article names from each menu's cache file
	 * (Menu.CACHE_PATH plus the menu name) into the live menu objects; menus with no readable
	 * cache keep their values. Read status is applied afterwards, once the cached lists are in
	 * place.
	 */
	private void initCacheData() {
		if (childMenuList != null) {
			int size = childMenuList.size();
			for (int i = 0; i < size; i++) {
				Menu menu = (Menu) FileIOUtil
						.readObjectFromFile(Menu.CACHE_PATH
								+ childMenuList.get(i).getName());
				if (menu != null) {
					childMenuList.get(i).setLastUpdateTime(
							menu.getLastUpdateTime());
					childMenuList.get(i).setArticleList(menu.getArticleList());
					childMenuList.get(i).setClicksArticle(menu.getClicksArticle());
				}
			}
			initReadStatus();
		}
	}
	/**
	 * Marks an article read when its non-empty file name appears in its own menu's clicked list;
	 * menus with no articles or no clicks are skipped. The work per menu is articles times clicks.
	 */
	private void initReadStatus()
	{
		if(childMenuList != null)
		{
			int size = childMenuList.size();
			for(int i=0;i<size;i++)
			{
				if(childMenuList.get(i).getArticleList() == null || childMenuList.get(i).getArticleList().size()==0)
				{
					continue;
				}
				if(childMenuList.get(i).getClicksArticle() == null || childMenuList.get(i).getClicksArticle().size() == 0)
				{
					continue;
				}
				int articleSize = childMenuList.get(i).getArticleList().size();//确定article长度，节省时间
				int clicksSize = childMenuList.get(i).getClicksArticle().size();//确定读过的长度，节省时间
				for(int j=0;j<articleSize;j++)
				{
					String fileName = childMenuList.get(i).getArticleList().get(j).getFileName();
					if(fileName == null || fileName.length() == 0)
					{
						continue;
					}
					for(int k=0;k<clicksSize;k++)
					{
						if(fileName.equals(childMenuList.get(i).getClicksArticle().get(k)))
						{
							childMenuList.get(i).getArticleList().get(j).setHasRead(true);
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * 从服务器获取数据
	 */
	private void getMenuDataFromServer(String link, final int page, final int position, final PullToRefreshListView listView,final BaseAdapter adapter,final MenuType menuType)
	{
		// Allows one request per menu at a time. onStart sets the flag and onFinish clears it, so
		// a repeated pull or load-more meanwhile only shows a wait message and returns.
		if(this.childMenuList.get(position).isLoadingData())
		{
			PublicFunction.showMsg(context, "数据加载中，请稍候");
			return;
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(link);
		// Appends the page number with the right separator: news?id=5 becomes news?id=5&page=2,
		// and news becomes news?page=2.
		if(link.contains("?"))
		{
			urlBuilder.append("&page=").append(page);
		}else
		{
			urlBuilder.append("?page=").append(page);
		}
		HttpClient.get(urlBuilder.toString(), null, new AsyncHttpResponseHandler(){
			@Override
			public void onStart()
			{
				super.onStart();
				childMenuList.get(position).setLoadingData(true);
			}
			
			@Override
			public void onSuccess(String content)
			{
				List<Article> articleList = JsonUtil.getCommonNewsList(content, menuType);
				displayData(articleList, page, position, listView, adapter, menuType);
				// Only a non-empty first page is cached on this path; appended pages are not
				// written here.
				if(page == 1 && articleList != null && articleList.size() > 0)
				{
					saveData2Cache(articleList,position);
				}
			}
			@Override
			public void onFinish()
			{
				// Runs after success or failure alike, so the loading flag and both list spinners
				// are cleared either way.
				childMenuList.get(position).setLoadingData(false);
				stopLoad(listView);
				super.onFinish();
			}
		
		});
	}
	
	/**
	 * currentPage changes only on a non-empty result, so after an empty or failed load-more the
	 * next attempt asks for the same page number again.
	 */
	private void displayData(List<Article> articleList,int page,int position,PullToRefreshListView listView,BaseAdapter adapter,MenuType menuType)
	{
		if (articleList != null && articleList.size() > 0)
		{
			childMenuList.get(position).setCurrentPage(page);
			if(childMenuList.get(position).getArticleList() == null || page == 1)
			{
				//如果是第一页，则新建Adapter，否则，列表只做更新
				childMenuList.get(position).setArticleList(articleList);
				// Re-applies read marks from the clicked list to the new article objects.
				setRead(position);
				adapter = new CommonArticleListAdapter(context,
						childMenuList.get(position).getArticleList(),
						imageLoader, childMenuList.get(position).getColor(),
						childMenuList.get(position).getBannerUrl(),
						parentMenuName, childMenuList.get(position)
								.getName(), childMenuList.get(position)
								.getImageAd(),childMenuList.get(position).getType());
				listView.setAdapter(adapter);
				listView.setPullLoadMoreEnable(true);
				listView.setRefreshTime(PublicFunction.getLastUpdateTimeStr(System.currentTimeMillis()));
			}
			else
			{
				childMenuList.get(position).getArticleList().addAll(articleList);
				setRead(position);
				// The list shows the adapter set for page 1, which may not be the one passed in.
				((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			}
			if (articleList.size() < 20)
			{
				// 服务器返回的数据小于一页的数量，认为没有更多数据
				listView.setPullLoadMoreEnable(false);
			}
		}
		else
		{
			listView.setPullLoadMoreEnable(false);
			String s = "没有更多数据";
			// An empty first page is reported as a load failure, and an empty later page as the
			// end of the data.
			if(page == 1)
			{
				s = "加载失败";
			}
			PublicFunction.showMsg(context, s);
		}
	}
	
	/**
	 * Stores the page-1 list on the menu, marks it updated, and writes the whole Menu object,
	 * clicked names included, to the cache file that initCacheData reads back.
	 */
	private void saveData2Cache(List<Article> articleList,int position)
	{
		if (articleList != null)
		{
			this.childMenuList.get(position).setArticleList(articleList);
			this.childMenuList.get(position).setDataUpdated();

			// 将数据保存到文件中
			FileIOUtil.saveObject2File(
				this.childMenuList.get(position), Menu.CACHE_PATH
						+ this.childMenuList.get(position).getName());
		}
	}
	private void stopLoad(PullToRefreshListView listView)
	{
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	/**
	 * Uses the same matching as initReadStatus, but for one menu. It is called after displayData
	 * replaces or extends that menu's list.
	 */
	private void setRead(int position)
	{
		if(childMenuList.get(position).getArticleList() == null || childMenuList.get(position).getArticleList().size()==0)
		{
			return;
		}
		if(childMenuList.get(position).getClicksArticle() == null || childMenuList.get(position).getClicksArticle().size() == 0)
		{
			return;
		}
		int size = childMenuList.get(position).getArticleList().size();//确定article长度，节省时间
		int clicksSize = childMenuList.get(position).getClicksArticle().size();//确定读过的长度，节省时间
		for(int i=0;i<size;i++)
		{
			boolean flag = false;
			String fileName = childMenuList.get(position).getArticleList().get(i).getFileName();
			if(fileName == null || fileName.length() == 0)
			{
				continue;
			}
			for(int j=0;j<clicksSize;j++)
			{
				if(fileName.equals(childMenuList.get(position).getClicksArticle().get(j)))
				{
					flag = true;
					break;
				}
			}
			if(flag)
			{
				childMenuList.get(position).getArticleList().get(i).setHasRead(true);
			}
		}
	}
	/**
	 * Records a tapped article's file name in the menu's clicked list once and rewrites the cache
	 * file. A name that is already present changes nothing and writes nothing.
	 */
	private void saveRead(int position,String articleFileName)
	{
		if(articleFileName == null || articleFileName.length() == 0)
		{
			return;
		}
		List<String> clicksArticle = childMenuList.get(position).getClicksArticle();
		boolean saveFlag = false;
		if(clicksArticle != null)
		{
			boolean flag = false;
			//now compare
			int size = clicksArticle.size();
			for(int i = 0;i < size;i ++)
			{
				if(articleFileName.equals(clicksArticle.get(i)))
				{
					flag = true;
					break;
				}
			}
			
			//this flag means the clicks article not in list,than add it to list
			if(!flag)
			{
				clicksArticle.add(articleFileName);
				saveFlag = true;
			}
		}
		else
		{
			clicksArticle = new ArrayList<String>();
			clicksArticle.add(articleFileName);
			saveFlag = true;
		}
		if(saveFlag)
		{
			if(clicksArticle != null && clicksArticle.size() > 0)
			{
				//size limit the article size
				if(clicksArticle.size() > 100)
				{
					clicksArticle.remove(0);
				}
				childMenuList.get(position).setClicksArticle(clicksArticle);
				// 将数据保存到文件中
				FileIOUtil.saveObject2File(
						childMenuList.get(position), Menu.CACHE_PATH
								+ childMenuList.get(position).getName());
			}
		}
	}
	/**
	 * Supplies the target for opening articles, and must be called before the first tap.
	 */
	public void setCenterFragmentListener(CenterFragmentListener centerFragmentListener)
	{
		this.centerFragmentListener = centerFragmentListener;
	}
}
