/*
 * Shows a dashboard of lead statistics as a grouped bar chart and a pie chart, or logs the user
 * out when started with the EXIT extra. DashboardTask sends the stored user code to the
 * ViewDashboard service, parses the reply into the shared DashResponse field, and hands over to
 * onDetailsReceived on the main thread when its message is empty. StartSync and EndSync hide the
 * content panel behind a loading panel while either task runs. LogoutTask posts Logout, sets the
 * inherited CanExit flag and finishes the activity.
 */
package com.alvivex.leads.screen.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.gson.Gson;
import com.alvivex.leads.R;
import com.alvivex.leads.common.MyPreference;
import com.alvivex.leads.communication.Base64;
import com.alvivex.leads.communication.BasicNameValuePair;
import com.alvivex.leads.communication.WebServiceHandler;
import com.alvivex.leads.json.common.BarChartDetails;
import com.alvivex.leads.json.common.PieChartDetails;
import com.alvivex.leads.request.common.GenericRequest;
import com.alvivex.leads.request.common.InitMyAccountRequest;
import com.alvivex.leads.response.common.DashboardResponse;
import com.alvivex.leads.utility.ScreenUtility;

import java.util.ArrayList;
import java.util.List;

public class MyDashboardScreen extends MenuScreen
{
	String UserCode;
	Activity objActivity;
	DashboardResponse DashResponse;
	BarChart BarChart;
	ArrayList<BarEntry> BarEntry1, BarEntry2;
	ArrayList<PieEntry> PieEntry;
	ArrayList<String> BarEntryLabels;
	ArrayList<String> PieEntryLabels= new ArrayList<String>();
	com.github.mikephil.charting.charts.PieChart pieChart;
	List<BarChartDetails> BarChartList;
	List<PieChartDetails> PieChartList;
	LinearLayout lyrFrameDetails;
	RelativeLayout lyrLoadingMain;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.screen_my_dashboard,FrameContainer);
		// Kept as the context for toasts raised from the inner tasks.
		objActivity=this;

		// Read once at creation and reused by both requests; an empty string is sent when nothing
		// is stored.
		UserCode= MyPreference.GetString(this, "UserCode", "");

		// On this path the early return skips both the view lookup and the dashboard sync.
		if (getIntent().getBooleanExtra("EXIT", false))
		{
			new LogoutTask().execute();
			return;
		}
		// Must run before SyncData, because execute() calls DashboardTask's onPreExecute at once,
		// and StartSync there uses these panels.
		addListenerOnButton();
		SyncData();
	}

	public void SyncData()
	{
		new DashboardTask().execute();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so the dashboard entry is marked again after returning from
		// another screen.
		SelectMenuItem(MENU_DASHBOARD);
	}

	/**
	 * Only binds the chart and panel views to fields; no listener is attached here.
	 */
	void addListenerOnButton()
	{
		BarChart = findViewById(R.id.BarChart);
		pieChart = findViewById(R.id.pieChart);
		lyrFrameDetails=findViewById(R.id.lyrFrameDetails);
		lyrLoadingMain=findViewById(R.id.lyrLoadingMain);
	}

	/**
	 * Called only from DashboardTask.onPostExecute after an empty message, so DashResponse holds
	 * the parsed reply. Any exception while building either chart is printed, and whatever was set
	 * before it stays on screen.
	 */
	public void onDetailsReceived(Activity objActivity)
	{
		try {
			if (DashResponse == null)
				ScreenUtility.ShowToast(objActivity, "No data available!",Toast.LENGTH_SHORT);
			// An empty bar list leaves the bar chart with placeholder text and moves on to the pie
			// chart.
			if(DashResponse.BarList.size() == 0)
			{
				BarChart.setNoDataText("No statistics available!");
			}
			else
			{
				BarChartList=DashResponse.BarList;
				BarEntry1=new ArrayList<BarEntry>();
				BarEntry2=new ArrayList<BarEntry>();
				BarEntryLabels=new ArrayList<>();
				for(int i=0;i<DashResponse.BarList.size();i++)
				{
					// Both series use the same x index i, so groupBars places Value1 and Value2 of
					// one row side by side under that row's label.
					BarEntry1.add(new BarEntry(i, DashResponse.BarList.get(i).Value1));
					BarEntry2.add(new BarEntry(i, DashResponse.BarList.get(i).Value2));
					BarEntryLabels.add(DashResponse.BarList.get(i).LabelText);
				}
				BarDataSet barDataSet1 = new BarDataSet(BarEntry1, "Qualified Leads");
				barDataSet1.setColor(getResources().getColor(R.color.dark_blue));
				// Value2 is plotted as received; no scaling is applied here.
				BarDataSet barDataSet2 = new BarDataSet(BarEntry2, "Incentives (in hundreds)");
				barDataSet2.setColor(getResources().getColor(R.color.highlight_orange));

				BarData theData = new BarData(barDataSet1, barDataSet2);
				BarChart.setData(theData);

				// Each group is two bars of width 0.5 with no space between them, plus 0.04 of
				// group space, so getGroupWidth returns 1.04.
				float barSpace = 0f;
				float groupSpace = 0.04f;
				BarChart.getData().setBarWidth(0.5f);
				// The axis range holds one group per row of BarList, so three rows give 3 × 1.04 = 3.12.
				BarChart.getXAxis().setAxisMaximum(BarChart.getData().getGroupWidth(groupSpace, barSpace) * DashResponse.BarList.size());
				BarChart.getXAxis().setAxisMinimum(0);
				// Must follow setData and setBarWidth; starting the groups at x = 0 lines them up
				// with the axis minimum set just above.
				BarChart.groupBars(0, groupSpace, barSpace);
				BarChart.animateY(3000);
				BarChart.setDescription(null);
				BarChart.getXAxis().setDrawGridLines(false);
				XAxis xAxis = BarChart.getXAxis();
				// With centred labels and a granularity of 1, each label sits in the middle of its
				// group, and IndexAxisValueFormatter maps index i to BarEntryLabels[i].
				xAxis.setCenterAxisLabels(true);
				xAxis.setGranularity(1.0f);
				xAxis.setGranularityEnabled(true);
				xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
				xAxis.setValueFormatter(new IndexAxisValueFormatter(BarEntryLabels));
			}

			if(DashResponse.PieList.size()==0){
				pieChart.setNoDataText("No statistics available!");
			}
			else
			{
				PieChartList=DashResponse.PieList;
				PieEntry=new ArrayList<PieEntry>();
				PieEntryLabels=new ArrayList<>();
				for (int i=0;i<DashResponse.PieList.size();i++)
				{
					// Each slice carries its value and its label text, so the chart draws slice
					// labels without the separate list.
					PieEntry.add(new PieEntry(DashResponse.PieList.get(i).Value, DashResponse .PieList.get(i).LabelText));
					PieEntryLabels.add(DashResponse.PieList.get(i).LabelText);
				}
				PieDataSet pieDataSet=new PieDataSet(PieEntry,"");
				// MPAndroidChart cycles through these four colours, so a fifth slice takes the
				// first colour again.
				int [] colors=new int[]{getResources().getColor(R.color.dark_blue),getResources().getColor(R.color.highlight_orange),getResources().getColor(R.color.light_gray),getResources().getColor(R.color.image_list_header)};
				ArrayList<Integer> colorList=new ArrayList<>();
				for(int x:colors)
				{
					colorList.add(x);
				}
				pieDataSet.setColors(colorList);
				pieDataSet.setSliceSpace(3);

				PieData pieData=new PieData(pieDataSet);
				pieData.setValueTextColor(Color.WHITE);
				pieData.setValueTextSize(12);
				pieData.setValueFormatter(new PercentFormatter());

				pieChart.setData(pieData);
				// Slices are shown as shares of the total, and PercentFormatter adds the sign:
				// values 30 and 10 show as 75 % and 25 %.
				pieChart.setUsePercentValues(true);
				pieChart.setDrawHoleEnabled(true);
				pieChart.animateY(3000);
				pieChart.setDescription(null);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the loading panel, posts Logout and then closes the screen whatever the service
	 * returns.
	 */
	class LogoutTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			StartSync();
		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			WebServiceHandler.MakeServiceCall ("Logout", GetParametersForLogout(), "https://leads-service.example/Service/LeadsService.asmx");
			// The reply is ignored, so a failed or unreachable call still leads to finish().
			return "";
		}

		@Override
		protected void onPostExecute(String response)
		{
			EndSync();
			ScreenUtility.Log("Exit", "yes");
			CanExit=true;
			MyDashboardScreen.this.finish();
		}

		/**
		 * Wraps the user code in a GenericRequest, turns it into JSON with Gson, Base64-encodes it
		 * and sends it as the single "Request" pair. If serialising throws, Data stays empty and
		 * an empty payload is encoded.
		 */
		List<BasicNameValuePair> GetParametersForLogout()
		{
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			GenericRequest obj = new GenericRequest();

			Gson gson = new Gson();
			String Data = "";

			try
			{
				obj.UserCode = UserCode;

				Data = gson.toJson(obj);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			ScreenUtility.Log("Request Register Details", Data);
			String Base64String = Base64.encodeBytes(Data.getBytes());
			nameValuePairs.add(new BasicNameValuePair("Request", Base64String));

			return nameValuePairs;
		}
	}

	class DashboardTask extends AsyncTask<Void, Void, String>
	{

		protected void onPreExecute()
		{
			StartSync();
			// Replaced before each call; onResponseReceived overwrites it once a reply arrives.
			DashResponse = new DashboardResponse();
		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			String Response = WebServiceHandler.MakeServiceCall("ViewDashboard", GetParametersForDashboard(), "https://leads-service.example/Service/LeadsService.asmx");
			// A null reply becomes an error message that onPostExecute shows as a toast, and the
			// charts are not drawn.
			if (Response == null)
				return "Connection to Server could not be established\nTry again";
			else
				return onResponseReceived(Response);
		}

		@Override
		protected void onPostExecute(String message)
		{
			EndSync();
			// The else pairs with the inner if: a non-empty message gives a toast, an empty one
			// draws the charts, and a null one does nothing.
			if(message != null)
				if(!message.isEmpty())
					ScreenUtility.ShowToast(objActivity, message, Toast.LENGTH_SHORT);

				else
					onDetailsReceived(objActivity);
		}

		public List<BasicNameValuePair> GetParametersForDashboard()
		{
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

			InitMyAccountRequest obj = new InitMyAccountRequest();

			Gson gson = new Gson();
			String Data = "";

			try
			{
				obj.UserCode = UserCode;

				Data = gson.toJson(obj);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			ScreenUtility.Log("Request Register Details", Data);
			String Base64String = Base64.encodeBytes(Data.getBytes());
			nameValuePairs.add(new BasicNameValuePair("Request", Base64String));

			return nameValuePairs;
		}

		/**
		 * Returns "" only when Gson yields a non-null object; for an empty reply Gson returns null
		 * and the error text is kept. On a parse exception DashResponse becomes an empty object
		 * and the error text is returned.
		 */
		String onResponseReceived(String Response)
		{
			String Message = "An error occurred in server response";
			try
			{
				Gson gson = new Gson();

				DashResponse = gson.fromJson(Response, DashboardResponse.class);
				if (DashResponse != null)
				{
					Message = "";
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				DashResponse = new DashboardResponse();
			}
			finally
			{
				return Message;
			}
		}
	}

	/**
	 * Hides the content and shows the loading panel; exceptions from the views are printed, not
	 * thrown.
	 */
	void StartSync()
	{
		try
		{
			lyrFrameDetails.setVisibility(View.GONE);
			lyrLoadingMain.setVisibility(View.VISIBLE);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reverses StartSync once a task has finished.
	 */
	void EndSync()
	{
		try
		{
			lyrLoadingMain.setVisibility(View.GONE);
			lyrFrameDetails.setVisibility(View.VISIBLE);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
