package com.lannevo.tv.ui.screens
