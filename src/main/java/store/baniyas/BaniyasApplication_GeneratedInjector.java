/*
 * Declares one method that a component uses to inject dependencies into a BaniyasApplication.
 */
package store.baniyas;

public interface BaniyasApplication_GeneratedInjector {
  void injectBaniyasApplication(BaniyasApplication baniyasApplication);
}
