/*
 * Defines the dependency-injection component tree for the application, with each level able to
 * draw on the bindings of its parents. The singleton root has two children: a service component
 * that injects TagSyncService and an activity-retained component. The activity-retained component
 * has two children: an activity component that injects MainActivity and a view-model component.
 * The activity component has fragment and view children, and the fragment component has a
 * view-with-fragment child. Each nested builder module lists one child component and binds its
 * Builder to the matching Hilt builder interface, so Hilt's component managers can create the
 * child from its parent through the entry points each component implements.
 */
package com.lorsatec.c72;

import com.lorsatec.c72.di.AppModule;
import com.lorsatec.c72.di.NetworkModule;
import com.lorsatec.c72.di.ServiceModule;
import com.lorsatec.c72.service.TagSyncService_GeneratedInjector;
import com.lorsatec.c72.ui.screens.LoginViewModel_HiltModules;
import com.lorsatec.c72.ui.screens.StringListViewModel_HiltModules;

import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * A container for the nested modules and components; it has no state of its own, and the private
 * constructor below keeps it from being instantiated.
 */
public final class RFIDApplication_HiltComponents {
  private RFIDApplication_HiltComponents() {
  }

  /**
   * The root singleton component includes this module, which makes ActivityRetainedC its child.
   * Bindings in the activity-retained scope can therefore use every singleton binding, such as
   * those from AppModule, NetworkModule and ServiceModule.
   */
  @dagger.Module(
      subcomponents = RFIDApplication_HiltComponents.ActivityRetainedC.class
  )
  @SuppressWarnings("rawtypes")
  abstract static interface ActivityRetainedCBuilderModule {
    @dagger.Binds ActivityRetainedComponentBuilder bind(
        RFIDApplication_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * ActivityRetainedC includes this module, so each activity component is created from the
   * activity-retained component. Activity-level code then sees the activity-retained bindings,
   * including the view-model key modules registered at that level.
   */
  @dagger.Module(
      subcomponents = RFIDApplication_HiltComponents.ActivityC.class
  )
  @SuppressWarnings("rawtypes")
  abstract static interface ActivityCBuilderModule {
    /**
     * Routes requests for the generic activity builder to ActivityC's Builder, which
     * ActivityComponentManager reaches through the entry point that ActivityRetainedC implements.
     */
    @dagger.Binds ActivityComponentBuilder bind(RFIDApplication_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * ActivityRetainedC also includes this module, so ViewModelC is a sibling of ActivityC and not
   * its child. View models therefore get activity-retained and singleton bindings but none from
   * the activity component.
   */
  @dagger.Module(
      subcomponents = RFIDApplication_HiltComponents.ViewModelC.class
  )
  @SuppressWarnings("rawtypes")
  abstract static interface ViewModelCBuilderModule {
    /**
     * Lets the Hilt view-model factory obtain a fresh ViewModelC builder from the
     * activity-retained component each time it creates a view model.
     */
    @dagger.Binds ViewModelComponentBuilder bind(RFIDApplication_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * The activity component includes this module, so views that are not attached to a fragment get
   * a ViewC created from the activity component and can use activity-level bindings.
   */
  @dagger.Module(
      subcomponents = RFIDApplication_HiltComponents.ViewC.class
  )
  @SuppressWarnings("rawtypes")
  abstract static interface ViewCBuilderModule {
    /**
     * Maps the generic view builder to ViewC's Builder for ViewComponentManager, which reaches it
     * through the entry point that ActivityC implements.
     */
    @dagger.Binds ViewComponentBuilder bind(RFIDApplication_HiltComponents.ViewC.Builder builder);
  }

  /**
   * ActivityC includes this module, which makes FragmentC a child of the activity component.
   * Fragment injections can therefore use activity, activity-retained and singleton bindings.
   */
  @dagger.Module(
      subcomponents = RFIDApplication_HiltComponents.FragmentC.class
  )
  @SuppressWarnings("rawtypes")
  abstract static interface FragmentCBuilderModule {
    /**
     * Supplies FragmentC's Builder wherever FragmentComponentManager asks for a
     * FragmentComponentBuilder from the activity component.
     */
    @dagger.Binds FragmentComponentBuilder bind(
        RFIDApplication_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * FragmentC includes this module, so a view inside a fragment gets its component from the
   * fragment component. That gives it fragment-level bindings on top of everything its ancestors
   * provide.
   */
  @dagger.Module(
      subcomponents = RFIDApplication_HiltComponents.ViewWithFragmentC.class
  )
  @SuppressWarnings("rawtypes")
  abstract static interface ViewWithFragmentCBuilderModule {
    /**
     * Exposes ViewWithFragmentC's Builder through the generic builder type used by the fragment's
     * view entry point.
     */
    @dagger.Binds ViewWithFragmentComponentBuilder bind(
        RFIDApplication_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  /**
   * The root singleton component includes this module, so ServiceC hangs directly off the
   * application component. Services see singleton bindings but none from the activity branch.
   */
  @dagger.Module(
      subcomponents = RFIDApplication_HiltComponents.ServiceC.class
  )
  @SuppressWarnings("rawtypes")
  abstract static interface ServiceCBuilderModule {
    /**
     * ServiceComponentManager gets this builder through the root component's service entry point
     * and uses it to create the component that injects TagSyncService.
     */
    @dagger.Binds ServiceComponentBuilder bind(RFIDApplication_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * A component whose lifetime is the life of the application.
   */
  @Singleton
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class,
          RFIDApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          RFIDApplication_HiltComponents.ServiceCBuilderModule.class,
          ServiceModule.class
      }
  )
  @SuppressWarnings({"deprecation","nullness:initialization.field.uninitialized"})
  public abstract static class SingletonC implements RFIDApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * A component whose lifetime is the life of the service.
   */
  @Subcomponent
  @SuppressWarnings("deprecation")
  public abstract static class ServiceC implements TagSyncService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * A builder of {@link ServiceC}.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the activity retained scope.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          RFIDApplication_HiltComponents.ActivityCBuilderModule.class,
          RFIDApplication_HiltComponents.ViewModelCBuilderModule.class,
          StringListViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  @SuppressWarnings("deprecation")
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * A builder of {@link ActivityRetainedC}.
     */
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the activity.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          RFIDApplication_HiltComponents.FragmentCBuilderModule.class,
          RFIDApplication_HiltComponents.ViewCBuilderModule.class
      }
  )
  @SuppressWarnings("deprecation")
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * A builder of {@link ActivityC}.
     */
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the ViewModel scope.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          StringListViewModel_HiltModules.BindsModule.class
      }
  )
  @SuppressWarnings("deprecation")
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    /**
     * A builder of {@link ViewModelC}.
     */
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the view that isn't attached to fragments.
   */
  @Subcomponent
  @SuppressWarnings("deprecation")
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    /**
     * A builder of {@link ViewC}.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the fragment.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @SuppressWarnings("deprecation")
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * A builder of {@link FragmentC}.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the view that is attached to fragments.
   */
  @Subcomponent
  @SuppressWarnings("deprecation")
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * A builder of {@link ViewWithFragmentC}.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
