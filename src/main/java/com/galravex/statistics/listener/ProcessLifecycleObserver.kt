package com.galravex.statistics.listener
