package com.galsavio.yeedriving.widget;

//标题栏控件：

public class YCTitlebar {
	
}
