/*
 * Pairs the bank screen's presenter, which fetches and uploads details, with its view, which shows
 * fetched data, handles the empty case and locks or unlocks input.
 */
package in.miberel.radagast.bank;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

public class BankContract{

  public interface Presenter extends BasePresenter<View> {
    void fetchBankInfo();
    void uploadBankInfo(String holderName,String accountNumber,String bankName,String ifscCode);
  }

  public interface View extends BaseView<Presenter> {
    void updateFieldsWithData(BankResponseData bankResponseData);
    void noData();
    void toggleInputLock(boolean isInputEnabled);

  }
}
