package com.vallelix.viewmodel.rx

/** What a screen asks its interactor to do. */
interface Action

/** What an interactor answers; a view model's reducer folds it into the state. */
interface Result
