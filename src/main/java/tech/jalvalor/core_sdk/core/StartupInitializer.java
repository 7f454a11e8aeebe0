package tech.jalvalor.core_sdk.core;

public final class StartupInitializer {
      /**
       * Repeat calls add nothing, since Java initializes a class only once.
       */
      public static void initialize() {
      // Reading the instance forces AppState to be initialized.
      AppState state = AppState.INSTANCE;
   }
}
