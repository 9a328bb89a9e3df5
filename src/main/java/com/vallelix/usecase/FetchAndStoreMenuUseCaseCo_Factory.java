/*
 * Builds FetchAndStoreMenuUseCaseCo objects for Dagger from five dependency providers. create or
 * the constructor only stores the providers. Each get() call then resolves all five and hands them
 * to newInstance, which calls the use case constructor. Nothing is cached here, so every get()
 * yields a fresh use case.
 */
package com.vallelix.usecase;

import com.vallelix.api.webservice.MenuService;
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo;
import com.vallelix.storage.repository.menu.MenuRepositoryCo;
import com.vallelix.usecase.FetchAndStoreMenuUseCaseCo.RequestDelayer;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds Providers rather than instances, so no dependency is created until get() runs.
 */
public final class FetchAndStoreMenuUseCaseCo_Factory implements Factory<FetchAndStoreMenuUseCaseCo> {
  private final Provider<MenuService> menuServiceProvider;

  private final Provider<MenuRepositoryCo> menuRepositoryProvider;

  private final Provider<FeatureToggleRepositoryCo> featureToggleRepositoryProvider;

  private final Provider<ParseUrlForNavigationUseCase> parseUrlForNavigationUseCaseProvider;

  private final Provider<RequestDelayer> requestDelayerProvider;

  /**
   * Only stores the providers and calls none of them, so building the factory never triggers any
   * dependency's creation.
   */
  public FetchAndStoreMenuUseCaseCo_Factory(Provider<MenuService> menuServiceProvider,
      Provider<MenuRepositoryCo> menuRepositoryProvider,
      Provider<FeatureToggleRepositoryCo> featureToggleRepositoryProvider,
      Provider<ParseUrlForNavigationUseCase> parseUrlForNavigationUseCaseProvider,
      Provider<RequestDelayer> requestDelayerProvider) {
    this.menuServiceProvider = menuServiceProvider;
    this.menuRepositoryProvider = menuRepositoryProvider;
    this.featureToggleRepositoryProvider = featureToggleRepositoryProvider;
    this.parseUrlForNavigationUseCaseProvider = parseUrlForNavigationUseCaseProvider;
    this.requestDelayerProvider = requestDelayerProvider;
  }

  @Override
  public FetchAndStoreMenuUseCaseCo get() {
    // Calls every provider on each invocation, left to right. Whether the use case receives shared
    // or new collaborators therefore depends on how each provider is scoped, not on this factory.
    return newInstance(menuServiceProvider.get(), menuRepositoryProvider.get(), featureToggleRepositoryProvider.get(), parseUrlForNavigationUseCaseProvider.get(), requestDelayerProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; it keeps the same parameter order as the
   * fields.
   */
  public static FetchAndStoreMenuUseCaseCo_Factory create(
      Provider<MenuService> menuServiceProvider, Provider<MenuRepositoryCo> menuRepositoryProvider,
      Provider<FeatureToggleRepositoryCo> featureToggleRepositoryProvider,
      Provider<ParseUrlForNavigationUseCase> parseUrlForNavigationUseCaseProvider,
      Provider<RequestDelayer> requestDelayerProvider) {
    return new FetchAndStoreMenuUseCaseCo_Factory(menuServiceProvider, menuRepositoryProvider, featureToggleRepositoryProvider, parseUrlForNavigationUseCaseProvider, requestDelayerProvider);
  }

  /**
   * Direct construction path that skips providers. Arguments are passed straight through in the
   * same order the use case constructor declares them.
   */
  public static FetchAndStoreMenuUseCaseCo newInstance(MenuService menuService,
      MenuRepositoryCo menuRepository, FeatureToggleRepositoryCo featureToggleRepository,
      ParseUrlForNavigationUseCase parseUrlForNavigationUseCase,
      RequestDelayer requestDelayer) {
    return new FetchAndStoreMenuUseCaseCo(menuService, menuRepository, featureToggleRepository, parseUrlForNavigationUseCase, requestDelayer);
  }
}
