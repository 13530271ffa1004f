/*
 * Computes and shows an installment plan for one machine: down payment, required fees, insurance,
 * monthly payment and total cost. The machine arrives as the "machine" extra, its price seeds the
 * editable price field, and a request for rates and fixed fees is sent by good id. Until that
 * response sets param, every fee, the insurance and the monthly payment are 0 and the total reads
 * "0.00", so only the down payment is real. All figures are recomputed together in
 * calculationAndDisplay, which runs on price edits, on the server response and on each
 * ChooseItemEvent that changes the ratio or term index.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.entity.CalculatorParam;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.entity.NecessaryMoney;
import com.renrario.market.event.BaseEvent;
import com.renrario.market.event.ChooseItemEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.listener.AfterTextWatcher;
import com.renrario.market.util.ToastUtils;
import com.ypy.eventbus.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 分期计算器
 * 
 */
public class MachCalculatorActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MachCalculatorActivity";
    /**
     * Down-payment ratios, picked by biliIndex. biliIndex also indexes R.array.shoufu_bili, so both must
     * keep the same order and the array needs at least as many entries.
     */
    public static List<Double> bilis = new ArrayList<Double>();
    public static List<Double> years = new ArrayList<Double>();

    static {
        bilis.add(0.2d);
        bilis.add(0.3d);
        bilis.add(0.4d);
        bilis.add(0.5d);
        bilis.add(0.6d);
        bilis.add(0.7d);
        bilis.add(0.8d);
        bilis.add(0.9d);

        // Loan terms in years, picked by yearIndex and paired with R.array.daikuan_year the same way.
        // Half years give whole months, e.g. 1.5 years is 18 payments.
        years.add(0.5d);
        years.add(1d);
        years.add(1.5d);
        years.add(2d);
        years.add(2.5d);
        years.add(3d);
        years.add(3.5d);
        years.add(4d);
    }

    private View shoufuBili;
    private View daikuanyear;
    private View biyaoMoney;
    private TextView tvName;
    private TextView tvShouFu;
    private TextView tvShouFuTotal;
    private TextView tvYueGong;
    /**
     * Holds the price for every calculation; its text is parsed again on each recalculation and
     * when the fee breakdown is opened.
     */
    private EditText tvPrice;
    private TextView tvTotalMoney;
    private TextView tvshoufuBili;
    private TextView tvdaikuanyear;
    private TextView tvbiyaoMoney;
    private TextView tvbaoxianMoney;

    private MachGoods machine;

    // 选择索引
    private int biliIndex = 0;
    /**
     * Both indexes start at 0, a 0.2 down-payment ratio over 0.5 years, and change only when a
     * ChooseItemEvent arrives.
     */
    private int yearIndex = 0;
    /**
     * Stays null until the server response; while null every fee method below returns 0.
     */
    private CalculatorParam param;

    @Override
    protected void onHttpResponse(int what, String data) {
        super.onHttpResponse(what, data);
        // The request code is not checked, since getCalculatorParams is the only request sent
        // here; on failure the message is shown and param keeps its previous value.
        JsonResult<CalculatorParam> json = JsonResult.parse(data,
                new TypeToken<JsonResult<CalculatorParam>>() {
                }.getType());
        if (!json.isSuccess()) {
            ToastUtils.show(mContext, json.getMsg());
            return;
        }

        param = json.getResult();
        Log.i(TAG, param.toString());
        calculationAndDisplay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mach_calculator);
        Bundle extras = getIntent().getExtras();
        // The extra must be present and be a MachGoods, because initView reads its name, price and
        // id straight away.
        machine = (MachGoods) extras.get("machine");

        initView();

        // Paired with the unregister in onDestroy; without it onEventMainThread would never
        // receive ChooseItemEvent.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPrice = (EditText) findViewById(R.id.tv_price);
        tvTotalMoney = (TextView) findViewById(R.id.tv_total);
        tvShouFu = (TextView) findViewById(R.id.tv_shoufu);
        tvShouFuTotal = (TextView) findViewById(R.id.tv_shoufu_total);
        tvYueGong = (TextView) findViewById(R.id.tv_yuegong);

        shoufuBili = findViewById(R.id.shoufu_bili);
        daikuanyear = findViewById(R.id.daikuan_year);
        biyaoMoney = findViewById(R.id.biyao_money);

        tvshoufuBili = (TextView) findViewById(R.id.tv_shoufu_bili);
        tvdaikuanyear = (TextView) findViewById(R.id.tv_daikuan_year);
        tvbiyaoMoney = (TextView) findViewById(R.id.tv_biyao_mony);// 必要收费
        tvbaoxianMoney = (TextView) findViewById(R.id.tv_baoxian_money);// 保险费

        shoufuBili.setOnClickListener(this);
        daikuanyear.setOnClickListener(this);
        biyaoMoney.setOnClickListener(this);

        tvPrice.addTextChangedListener(new AfterTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                calculationAndDisplay();
            }
        });

        tvName.setText(machine.getGood_name());
        // The price is entered in units 10000 times smaller than mprice, rounded to a whole unit,
        // e.g. "35.5" becomes 355000. Setting the text also fires the watcher, which recalculates.
        tvPrice.setText(Math.round(Double.parseDouble(machine.getMprice()) * 10000) + "");
        // Runs with param still null, so the screen first shows only the down payment and zero
        // fees.
        calculationAndDisplay();

        // The answer lands in onHttpResponse, which stores param and recalculates with the real
        // rates.
        RequestFactory.getCalculatorParams(this, callback, machine.getGood_id());
    }

    /**
     * 启动分期计算器Activity
     * 
     * @param context
     * @param machine
     */
    public static void startIntent(Context context, MachGoods machine) {
        Intent it = new Intent(context, MachCalculatorActivity.class);
        it.putExtra("machine", machine);
        context.startActivity(it);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shoufu_bili:
                // Type 1 matches case 1 in onEventMainThread, which stores the chosen position as
                // biliIndex; type 2 below sets yearIndex.
                CalculatorChooseItemActivity.startIntent(mContext, 1);
                break;
            case R.id.daikuan_year:
                CalculatorChooseItemActivity.startIntent(mContext, 2);
                break;
            // 显示必要收费明细
            case R.id.biyao_money:
                ArrayList<NecessaryMoney> lists = new ArrayList<NecessaryMoney>();
                // Empty text counts as 0; otherwise the trimmed text is parsed as an int, as in
                // calculationAndDisplay.
                int price = Integer.parseInt(TextUtils.isEmpty(tvPrice.getText()) ? "0" : tvPrice
                        .getText().toString().trim()); // 必要收费会根据贷款额度变化而变化

                // Same parts as getManageMoney, but the two fixed fees are truncated one by one
                // here and only once as a sum there, so the items can differ from the shown total
                // by truncation.
                lists.add(new NecessaryMoney("融资管理费", getRZGLF(price)));
                lists.add(new NecessaryMoney("合同公证费", param == null ? 0 : (int) param.getFee_gz()));
                lists.add(new NecessaryMoney("资信调查费", param == null ? 0 : (int) param.getFee_dc()));
                lists.add(new NecessaryMoney("GPS管理费", getGPSNF(price)));
                lists.add(new NecessaryMoney("贷款保证金", getDKBZJ(price)));

                CalculatorNecessaryMoneyActivity.startIntent(mContext, lists);
                break;
        }
    }

    public void onEventMainThread(BaseEvent event) {
        if (event instanceof ChooseItemEvent) {
            switch (((ChooseItemEvent) event).getType()) {
                case 1:
                    // The position is used directly as an index into bilis and
                    // R.array.shoufu_bili, so it must be below both sizes.
                    biliIndex = ((ChooseItemEvent) event).getPosition();
                    break;
                case 2:
                    yearIndex = ((ChooseItemEvent) event).getPosition();
                    break;
            }
            calculationAndDisplay();
        }
    }

    /**
     * 重新计算并显示各项金额
     */
    public void calculationAndDisplay() {
        int price = Integer.parseInt(TextUtils.isEmpty(tvPrice.getText()) ? "0" : tvPrice.getText()
                .toString().trim());

        // Labels come from the string arrays at the same indexes used to pick the numeric ratio
        // and term.
        tvshoufuBili.setText(getResources().getStringArray(R.array.shoufu_bili)[biliIndex]);
        tvdaikuanyear.setText(getResources().getStringArray(R.array.daikuan_year)[yearIndex]);
        tvShouFu.setText("￥" + getShoufuMoney(price));// 首付金额&首付
        tvbiyaoMoney.setText(getManageMoney(price) + ""); // 必要收费
        tvbaoxianMoney.setText(getBaoxianMoney(price) + "");// 保险费
        tvShouFuTotal.setText("￥" + getShoufuTotal(price));// 首付总计&(首付/保险费/必要手续费合计)
        tvYueGong.setText("￥" + getYueGong(price));// 每月应还款项
        tvTotalMoney.setText(getTotalMoney(price) + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * 必要收费
     * 
     * @param price 估价
     * @return
     */
    private int getManageMoney(int price) {
        // Required fees are financing fee, notary fee, credit check fee, GPS fee and deposit,
        // truncated to a whole number.
        return param == null ? 0 : (int) (getRZGLF(price) + param.getFee_gz() + param.getFee_dc()
                + getGPSNF(price) + getDKBZJ(price));
    }

    /**
     * 融资额管理费 (机器总价 -首付)*费率*贷款年数
     */
    private int getRZGLF(int price) {
        // Fee on the financed part over the whole term, e.g. price 100000, ratio 0.2, rate 0.01,
        // 0.5 years gives 80000 * 0.01 * 0.5 = 400.
        return param == null ? 0 : (int) ((price * (1 - bilis.get(biliIndex)) * param.getRate_mfee()) * years
                .get(yearIndex));
    }

    /**
     * GPS年服务费 贷款年数*年费
     */
    private int getGPSNF(int price) {
        // Does not depend on price: a yearly fee of 1000 over 1.5 years gives 1500.
        return param == null ? 0 : (int) (param.getFee_gps() * years.get(yearIndex));
    }

    /**
     * 贷款保证金 (机器总价- 首付)*费率
     * 
     * @param price
     * @return
     */
    private int getDKBZJ(int price) {
        // Charged once on the financed part, with no term factor: 80000 financed at 0.05 gives
        // 4000.
        return param == null ? 0 : (int) (price * (1 - bilis.get(biliIndex)) * param.getRate_efee());
    }

    /**
     * 保险费 机器总价*保险费率*贷款年数
     */
    private int getBaoxianMoney(int price) {
        // Based on the full price, not the financed part: 100000 * 0.01 * 0.5 years gives 500.
        return param == null ? 0 : (int) (price * param.getRate_ifee() * years.get(yearIndex));
    }

    /**
     * 首付
     */
    private int getShoufuMoney(int price) {
        // Needs no param, so it is shown even before the response: 100000 * 0.2 gives 20000.
        return (int) (price * bilis.get(biliIndex));
    }

    /**
     * 首付总计 首付 + 必要收费 + 保险费
     * 
     * @param price
     * @return
     */
    private int getShoufuTotal(int price) {

        return getShoufuMoney(price) + getBaoxianMoney(price) + getManageMoney(price);
    }

    /**
     * 每月应还款项 等额本息
     */
    private double getYueGong(int price) {
        if (param == null)
            return 0;

        double yuegong = 0;
        // With no bank rate the financed part is split evenly: 80000 over 12 * 0.5 = 6 months
        // gives 13333.33 after rounding.
        if (param.getRate_bank() == 0) { // 离行分期
            yuegong = price * (1 - bilis.get(biliIndex)) / (12 * years.get(yearIndex));
        } else {
            // 每月月利率
            final double monthRate = param.getRate_bank() / 100 / 12;
            final double monthFactor = 1 + monthRate;
            // Equal-payment annuity over 12 * years months: 80000 at 0.005 over 6 months gives
            // about 13567.6.
            yuegong = price * (1 - bilis.get(biliIndex)) * monthRate
                    / (1 - Math.pow(monthFactor, -12 * years.get(yearIndex)));
        }

        // The exact binary value of the double is rounded half up to two decimals.
        BigDecimal b = new BigDecimal(yuegong); // 精确到分
        yuegong = b.setScale(2, RoundingMode.HALF_UP).doubleValue();

        return yuegong;
    }

    /**
     * 分期总金额 首付总计 + 每月应还款项*分期年数*12 （首付/保险费/必要收费/月供 的合计）
     * 
     * @param price
     * @return
     */
    private String getTotalMoney(int price) {
        if (param == null)
            return "0.00";

        // Down-payment total plus all monthly payments, minus the deposit: price 100000, ratio
        // 0.2, 0.5 years, no bank rate and all fees and insurance at 0 gives 20000 + 13333.33 * 6
        // = 99999.98.
        double money = getShoufuTotal(price) + getYueGong(price) * years.get(yearIndex) * 12
                - getDKBZJ(price);

        BigDecimal b = new BigDecimal(money);
        // Always gives two decimals, e.g. "99999.98", matching the "0.00" returned before param
        // arrives.
        return b.setScale(2, RoundingMode.HALF_UP).toString();
    }
}
